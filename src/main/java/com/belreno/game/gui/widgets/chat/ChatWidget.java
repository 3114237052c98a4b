/*
 * Drives an expandable chat panel inflated from a JSON window layout, with three states: closed,
 * half open and fully open. Its height comes from the open button's height plus zero, half or all
 * of the stage height captured in setStage. A pool of 100 ChatMessageWidget rows is built once and
 * refilled by setMessages. The filter button and label open a new ChatDistanceDialog. The input
 * text and send button are exposed through getters for outside code to act on. setOpened uses
 * getStage(), so it needs the widget to be on a stage.
 */
package com.belreno.game.gui.widgets.chat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.ChatMessageVo;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedTextArea;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

import java.util.List;

public class ChatWidget extends InflatedWidget {
    /**
     * Caps both the row pool and the number of messages shown.
     */
    private static final int MAX_MSG_COUNT = 100;

    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPENED_HALF = 1;
    public static final int STATE_OPENED_FULL = 2;

    /**
     * Zero until the widget is attached, then the stage height.
     */
    private float maxHeight;

    private Skin skin;

    private InflatedWidget chatWindow;

    private InflatedImageButton chatClose;
    private InflatedTextArea chatInput;
    private InflatedImage chatSend;
    private InflatedImage buttonFilter;
    private InflatedLabel textFilter;

    private Array<ChatMessageWidget> messageWidgets = new Array<ChatMessageWidget>(MAX_MSG_COUNT);

    private InflatedVScroll messageList;
    private InflatedImageButton chatButton;

    /**
     * Replaced in the constructor by the open button's height.
     */
    private float minHeight = 100f;
    private float actualHeight;

    private int openedState = STATE_CLOSED;



    public ChatWidget(JsonValue layoutNode, Skin skin) throws InflaterException {
        super(layoutNode, skin);

        this.skin = skin;

        chatWindow = WidgetInflater.getInstance().inflate("layout/window_chat.json", skin);

        chatClose = (InflatedImageButton) chatWindow.findActor("button_chat_close");

        chatInput = (InflatedTextArea) chatWindow.findActor("chat_input");
        // Input is limited to 160 characters and to characters the font can draw.
        chatInput.getTextArea().setMaxLength(160);
        chatInput.getTextArea().setBlinkTime(.5f);
        chatInput.getTextArea().setMessageText(WidgetInflater.getInstance().processString("@s:hint_chat"));
        chatInput.getTextArea().setOnlyFontChars(true);

        chatSend = (InflatedImage) chatWindow.findActor("button_chat_send");

        buttonFilter = (InflatedImage) chatWindow.findActor("button_filter");
        textFilter = (InflatedLabel) chatWindow.findActor("text_filter");
        messageList = (InflatedVScroll) chatWindow.findActor("message_list");

        chatClose.addListener(new ClickListener(){
            public void clicked (InputEvent event, float x, float y) {
                setOpened(STATE_CLOSED);
            }
        });

        // Tapping the input fully opens the panel, which shows the on-screen keyboard and focuses
        // the text area.
        chatInput.addListener(new ClickListener(){
            public void clicked (InputEvent event, float x, float y) {
                setOpened(STATE_OPENED_FULL);
            }
        });

        buttonFilter.addListener(new ClickListener(){
            public void clicked (InputEvent event, float x, float y) {
                showFilterDialog();
            }
        });

        textFilter.addListener(new ClickListener(){
            public void clicked (InputEvent event, float x, float y) {
                showFilterDialog();
            }
        });


        chatButton = (InflatedImageButton) chatWindow.findActor("button_chat_open");

        chatButton.addListener(new ClickListener(){
            public void clicked (InputEvent event, float x, float y) {
                // Toggles between closed and half open; from fully open it closes.
                if(openedState == STATE_CLOSED) {
                    setOpened(STATE_OPENED_HALF);
                } else {
                    setOpened(STATE_CLOSED);
                }
            }
        });



        for(int i = 0; i < MAX_MSG_COUNT; i++) {
            messageWidgets.add(new ChatMessageWidget(skin));
        }

        minHeight = chatButton.h;

        // Computed while closed, so it equals minHeight even though maxHeight is not known yet.
        actualHeight = getActualHeight();

        addActor(chatWindow);

    }

    public void setFilter(String text) {
        textFilter.setText(text);
    }

    /**
     * Rows are filled in list order, and only the first 100 messages are shown; a null or empty
     * list leaves the view empty.
     */
    public void setMessages(List<ChatMessageVo> messages) {
        messageList.setLayoutEnabled(false);
        messageList.clearChildren();
        if(messages == null || messages.size() == 0) {
            messageList.setLayoutEnabled(true);
            return;
        }

        int count = Math.min(MAX_MSG_COUNT, messages.size());

        for(int i = 0; i < count; i++) {
            ChatMessageWidget widget = messageWidgets.get(i);
            widget.setData(messages.get(i));
            // Width is set before the row is added, so it is measured at the list's width.
            widget.setWidth(messageList.getWidth());
            messageList.addActor(widget);
        }

        messageList.setLayoutEnabled(true);

    }

    public TextArea getChatInput() {
        return chatInput.getTextArea();
    }

    public InflatedWidget getSendButton() {
        return chatSend;
    }

    public String getInputText() {
        return chatInput.getText();
    }

    public void clearInputText() {
        chatInput.setText("");
    }

    public void setOpened(int state) {
        // Setting the current state again does nothing.
        if(state != openedState) {
            openedState = state;

            actualHeight = getActualHeight();
            setHeight(actualHeight);

            if(openedState == STATE_OPENED_FULL) {
                // Fully open shows the keyboard and focuses the input; any other state clears
                // stage focus and hides the keyboard.
                Gdx.input.setOnscreenKeyboardVisible(true);
                getStage().setKeyboardFocus(chatInput.getTextArea());
            } else {
                getStage().setKeyboardFocus(null);
                Gdx.input.setOnscreenKeyboardVisible(false);
            }

            invalidate();
        }
    }

    @Override public float getPrefHeight() {
            return actualHeight;
    }

    /**
     * Parents see the height of the current state, not the actor's stored height.
     */
    @Override public float getHeight() {
        return actualHeight;
    }

    @Override
    public void layout() {
        chatWindow.setSize(getWidth(), actualHeight);

        for(ChatMessageWidget widget : messageWidgets) {
            widget.setWidth(messageList.getWidth());
        }

    }

    @Override
    protected void setStage(Stage stage) {
        if(stage != null) {
            maxHeight = stage.getHeight();
        }

        super.setStage(stage);
    }

    /**
     * Builds a new dialog each time, which picks up the proxy's current filter index.
     */
    private void showFilterDialog() {
        ChatDistanceDialog dialog = new ChatDistanceDialog(skin);
        dialog.show(getStage());
    }

    /**
     * With a 1920 stage and a 100 button: closed gives 100, half open gives 960 + 100 = 1060,
     * fully open gives 1920 + 100 = 2020.
     */
    private float getActualHeight() {
        return openedState == STATE_CLOSED ? minHeight : (openedState == STATE_OPENED_HALF ? maxHeight / 2 : maxHeight) + minHeight;
    }

}
