/*
 * Shows a vertically scrolling list of chat messages and reuses its ChatMessageWidget rows between
 * updates. setMessages grows or shrinks the row pool to match the message count, fills rows from
 * newest to oldest, and scrolls when rows were added. layout gives each row the list's width at
 * its minimum height and sizes the scroller to the widget.
 */
package com.belreno.game.gui.widgets.chat;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.belreno.game.mvc.vo.ChatMessageVo;

import java.util.ArrayList;
import java.util.List;

public class ChatListWidget extends WidgetGroup {
    private Skin skin;

    private VerticalGroup itemHolder;
    private ScrollPane scroller;

    private List<ChatMessageWidget> messageList;

    public ChatListWidget(Skin skin) {
        this.skin = skin;

        itemHolder = new VerticalGroup();
        itemHolder.space(10);
        scroller = new ScrollPane(itemHolder, skin);
        scroller.setScrollingDisabled(true, false);

        addActor(scroller);

        messageList = new ArrayList<>(128);

    }

    public void setMessages(List<ChatMessageVo> messages) {
        // Layout stays off while rows are added, removed and filled, and is turned back on at the
        // end.
        setLayoutEnabled(false);
        int messagesCreated = 0;
        int totalMessageCount = messages.size();

        // Counts the rows to create, e.g. 5 messages with 3 existing rows gives 2; if rows already
        // outnumber messages it stays 0.
        if (totalMessageCount > messageList.size()) {
            messagesCreated = totalMessageCount - messageList.size();
        }

        while (messageList.size() > totalMessageCount) {
            // Surplus rows are dropped from the end of the pool and from the item holder.
            messageList.remove(messageList.size() - 1).remove();
        }

        int messageWidgetIndex;
        for (messageWidgetIndex = 0; messageWidgetIndex < messagesCreated; ++messageWidgetIndex) {
            ChatMessageWidget messageWidget = new ChatMessageWidget(this.skin);
            messageList.add(messageWidget);
            this.itemHolder.addActor(messageWidget);
        }

        messageWidgetIndex = totalMessageCount - 1;

        // newest message goes to the first widget
        for(int n = messageWidgetIndex; n >= 0; --n) {
            ChatMessageVo messageData = messages.get(n);
            // The message order is reversed; with 3 messages, message 2 fills row 0 and message 0
            // fills row 2.
            ChatMessageWidget widget = messageList.get(messageWidgetIndex - n);

            widget.setData(messageData);
        }

        if (messagesCreated > 0) {
            // Runs only when rows were created, so row 0 exists. With 10 messages, a 100 min
            // height and 10 spacing, it scrolls to y = 10*100 + 9*10 = 1090.
            this.scroller.scrollTo(0.0F, totalMessageCount * messageList.get(0).getMinHeight() + messageWidgetIndex * itemHolder.getSpace(), 0.0F, 1.0F);
        }

        this.setLayoutEnabled(true);

    }

    @Override
    public void layout() {
        float width = getWidth();
        float height = getHeight();

        if(messageList.size() > 0) {
            for (ChatMessageWidget widget : messageList) {
                widget.setSize(width, widget.getMinHeight());
            }
        }
        scroller.setSize(width, height);
    }

}
