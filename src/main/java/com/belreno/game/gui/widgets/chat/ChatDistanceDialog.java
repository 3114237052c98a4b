/*
 * Shows a modal chooser for the chat distance filter. The constructor builds a dimming overlay,
 * background, header, title, a vertically scrolling list of ChatDistanceItem rows (one per
 * ChatProxy.CHAT_FILTERS entry) and a close button. show(stage) sizes and centers every part on
 * the stage and adds the dialog. Clicking a row marks it selected, writes its index to ChatProxy
 * and removes the dialog. While the dialog is on a stage, a focus listener keeps keyboard and
 * scroll focus from moving to actors outside it while the dialog is the topmost root child.
 */
package com.belreno.game.gui.widgets.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.ChatProxy;
import com.drataro.inflater.WidgetInflater;

import java.util.ArrayList;
import java.util.List;

public class ChatDistanceDialog extends WidgetGroup {
    /**
     * Starts at 0, but setItems replaces it with the proxy's stored filter index during
     * construction.
     */
    private int selectedIndex = 0;

    private Skin skin;

    private Image windowDim;
    private Image bg;
    private Image header;
    private Label title;
    private VerticalGroup list;
    private ScrollPane scroller;
    private ImageButton closeButton;

    private List<ChatDistanceItem> listItems;
    private ChatProxy chatProxy;


    public ChatDistanceDialog(Skin skin) {
        this.skin = skin;

        // Covers the whole stage; it takes touch-down (returning true so it also gets drag and up)
        // and cancels each event, so taps outside the panel reach nothing underneath.
        windowDim = new Image(skin, "dialogDim");
        windowDim.setTouchable(Touchable.enabled);
        windowDim.addListener(new InputListener(){
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                event.cancel();
                return true;
            }

            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                event.cancel();
            }

            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                event.cancel();
            }
        });

        addActor(windowDim);

        bg = new Image(skin, "dialog_bg");
        addActor(bg);

        header = new Image(skin, "dialog_header_bg");
        addActor(header);

        title = new Label(WidgetInflater.getInstance().processString("@s:distance"), skin, "font-large", Color.valueOf("#ffcf79"));
        addActor(title);


        list = new VerticalGroup();
        list.space(9);
        list.center();

        scroller = new ScrollPane(list, skin);
        scroller.setScrollingDisabled(true, false);

        addActor(scroller);

        closeButton = new ImageButton(skin, "dialog-close");
        closeButton.addListener(new ClickListener(){
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });

        addActor(closeButton);

        listItems = new ArrayList<>(16);

        // Must be fetched before setItems, which reads the current filter index from it.
        this.chatProxy = (ChatProxy) GameFacade.getInstance().retrieveProxy("ChatProxy");

        setItems(ChatProxy.CHAT_FILTERS);

    }

    public void show(Stage stage) {
        float winW = stage.getWidth();
        float winH = stage.getHeight();

        setSize(winW, winH);
        windowDim.setSize(winW, winH);

        float w = getPrefWidth();
        float h = getPrefHeight();

        // Centers the fixed 500x650 panel, e.g. on a 1080x1920 stage x = 290 and y = 635.
        float x = (winW - w) / 2;
        float y = (winH - h) / 2;

        // The header is inset 8 on each side (16 narrower than the panel) and 128 tall, flush with
        // the panel's top edge.
        header.setSize(w - 16f, 128);
        header.setPosition(x + 8, y + h - header.getHeight());

        title.pack();
        // Vertically centers the title inside the 128-high header band, not the whole panel.
        title.setPosition(x + (w - title.getWidth()) / 2f, y + h - (header.getHeight() + title.getHeight()) / 2f);

        closeButton.setSize(148, 148);
        // A 148x148 close button, horizontally centered, with its bottom 8 above the panel's
        // bottom edge.
        closeButton.setPosition(x + (w - closeButton.getWidth()) / 2f, y + 8);

        // The background starts 8 below the close button's midline (y + 66) and is 576 tall, so
        // its top sits 8 below the header's top.
        bg.setSize(w, h - closeButton.getHeight() / 2f);
        bg.setPosition(x, y + closeButton.getHeight() / 2f - 8);

        // Rows get their width before list.pack(), so the VerticalGroup measures them at the final
        // width.
        for(int i = 0; i < listItems.size(); i++) {
            listItems.get(i).setWidth(w - 16f);
        }

        list.pack();

        scroller.pack();
        // Fills the gap between header and close button: 650 - 128 - 148 - 16 = 358 high, starting
        // 8 above the close button's top.
        scroller.setSize(w - 16f, h - header.getHeight() - closeButton.getHeight() - 16f);
        scroller.setPosition(x + (w - scroller.getWidth()) / 2f, y + closeButton.getHeight() + 8f);

        // Adding to the stage runs setStage, which attaches the focus listener.
        stage.addActor(this);

    }

    public void hide() {
        // Detaching runs setStage(null), which removes the focus listener again.
        remove();
    }

    @Override
    protected void setStage(Stage stage) {
        if(stage != null) {
            addListener(focusListener);
        } else {
            removeListener(focusListener);
        }

        super.setStage(stage);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Unchecks the old row and checks the new one; an out-of-range index such as -1 is stored, but
     * no row is checked.
     */
    public void setSelectedIndex(int index) {
        if(selectedIndex >= 0 && selectedIndex < listItems.size()) {
            listItems.get(selectedIndex).setSelected(false);
        }

        selectedIndex = index;

        if(selectedIndex >= 0 && selectedIndex < listItems.size()) {
            listItems.get(selectedIndex).setSelected(true);
        }

    }

    /**
     * One listener is shared by every row; getListenerActor is the row it is attached to, and
     * indexOf maps that row back to its filter index.
     */
    private ClickListener listClickListener = new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
            Actor actor = event.getListenerActor();
            int index = listItems.indexOf(actor);
            if(index > -1) {
                setSelectedIndex(index);
                // The row is selected before the index goes to the proxy, and the dialog closes
                // only after that.
                chatProxy.setFilterIndex(getSelectedIndex());
                hide();
            }
        }
    };

    private FocusListener focusListener = new FocusListener() {
        // Only focus loss matters here; gaining focus inside the dialog is never blocked.
        public void keyboardFocusChanged (FocusEvent event, Actor actor, boolean focused) {
            if (!focused) {
                focusChanged(event);
            }
        }

        public void scrollFocusChanged (FocusEvent event, Actor actor, boolean focused) {
            if (!focused) {
                focusChanged(event);
            }
        }

        private void focusChanged (FocusEvent event) {
            Stage stage = getStage();

            // Acts only when the dialog is the last child of the stage root, i.e. drawn above
            // everything else.
            if (stage != null && stage.getRoot().getChildren().size > 0 && stage.getRoot().getChildren().peek() == ChatDistanceDialog.this) {
                Actor newFocusedActor = event.getRelatedActor();

                // Cancelling keeps focus inside the dialog; a null related actor (focus simply
                // cleared) is allowed through.
                if (newFocusedActor != null && !newFocusedActor.isDescendantOf(ChatDistanceDialog.this)) {
                    event.cancel();
                }
            }
        }
    };


    /**
     * Detaches the shared listener from the old rows before clearing them, then builds one row per
     * filter and restores the proxy's selection.
     */
    private void setItems(ChatProxy.ChatFilter[] items) {
        for(int i = 0; i < listItems.size(); i++) {
            listItems.get(i).removeListener(listClickListener);
        }

        list.clearChildren();
        listItems.clear();

        for(int i = 0; i < items.length; i++) {
            ChatDistanceItem label = new ChatDistanceItem(items[i].name, skin);

            listItems.add(label);
            list.addActor(label);

            label.addListener(listClickListener);

        }

        setSelectedIndex(chatProxy.getFilterIndex());

    }

    @Override
    public float getPrefHeight () {
        return 650f;
    }

    @Override
    public float getPrefWidth () {
        return 500f;
    }
}
