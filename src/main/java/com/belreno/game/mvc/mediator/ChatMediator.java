/*
 * Connects a chat widget to the ChatProxy. On registration it looks up the proxy, makes both the
 * send button and the Enter key send the typed text, shows the current filter, starts the proxy's
 * updates and schedules a first message refresh. Removal stops the updates and drops both
 * references. A send notification clears the input, and an update notification refreshes the
 * filter and the message list. The widget is wired only in onRegister, because chatProxy is null
 * until then.
 */
package com.belreno.game.mvc.mediator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.chat.ChatWidget;
import com.belreno.game.mvc.proxy.ChatProxy;
import com.belreno.game.mvc.vo.ChatMessageVo;

import java.util.List;

import com.drataro.mvc.patterns.mediator.Mediator;

public class ChatMediator extends Mediator {

    public static final String NAME = "ChatMediator";

    private ChatProxy chatProxy;
    private ChatWidget chatWidget;

    public ChatMediator(final ChatWidget widget) {
        super(NAME, widget);
        chatWidget = widget;
    }

    @Override
    public void onRegister() {
        chatProxy = (ChatProxy)facade.retrieveProxy("ChatProxy");
        initWidget();
        // Turns on continuous rendering when the chat opens, so incoming messages redraw without
        // waiting for input events.
        Gdx.graphics.setContinuousRendering(true);
    }

    @Override
    public void onRemove() {
        chatProxy.stopUpdate();
        chatProxy = null;
        chatWidget = null;
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] {
                "cmd_sr_chat_send",
                "cmd_sr_chat_update"
        };
    }

    @Override
    public void handleNotification(final String notificationName, final Object body, final String type) {
        switch (notificationName) {
        case "cmd_sr_chat_send":
            // The input is cleared on any cmd_sr_chat_send notification, because the type argument
            // is not checked here.
            chatWidget.clearInputText();
            break;
        case "cmd_sr_chat_update":
            chatWidget.setFilter(chatProxy.getFilter().name);
            updateMessages();
            break;
        }
    }

    private void initWidget() {
        chatWidget.getSendButton().addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                sendCurrentMessage();
            }
        });

        chatWidget.getChatInput().addListener(new InputListener() {
            @Override
            public boolean keyDown(final InputEvent event, final int keyCode) {
                // Returning true consumes Enter, so the field does not also handle it. All other
                // keys fall through to the default handling.
                if (keyCode == Input.Keys.ENTER) {
                    sendCurrentMessage();
                    return true;
                }
                return super.keyDown(event, keyCode);
            }
        });

        chatWidget.setFilter(chatProxy.getFilter().name);
        chatWidget.clearInputText();
        chatProxy.startUpdate();
        // The first message refresh is deferred to the render thread's next frame, after
        // registration has finished.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                updateMessages();
            }
        });
    }

    private void sendCurrentMessage() {
        String message = validateMessage(chatWidget.getInputText());
        // Messages that are empty after cleanup, such as whitespace only, are not sent.
        if (message.isEmpty()) {
            return;
        }
        chatProxy.sendMessage(message);
    }

    private void updateMessages() {
        List<ChatMessageVo> list = chatProxy.getList();
        chatWidget.setMessages(list);
    }

    private String validateMessage(final String message) {
        // Newlines become spaces, then one pass replaces each pair of spaces with one, then the
        // ends are trimmed; for example, "hi\n\n there" becomes "hi   there" and then "hi  there",
        // so a run of three spaces ends as two.
        return message.replace("\n", " ").replace("  ", " ").trim();
    }
}
