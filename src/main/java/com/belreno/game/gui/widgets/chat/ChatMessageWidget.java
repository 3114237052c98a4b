/*
 * Fills one chat message row whose children come from the JSON layout and are found by id in the
 * constructor. setData puts the author, text, avatar, a date-plus-distance line and a background
 * on the row. Background colour is reset on every call, so a reused row keeps no admin tint.
 */
package com.belreno.game.gui.widgets.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belreno.game.mvc.vo.ChatMessageVo;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;

public class ChatMessageWidget extends JsonWidget {
    private InflatedImage bg;
    private InflatedImage avatar;
    private InflatedLabel userNameText;
    private InflatedLabel messageText;
    private InflatedLabel infoText;

    public ChatMessageWidget(Skin skin) {
        super("layout/widget_chat_message.json", skin);
        bg = (InflatedImage)layout.findActor("bg");
        avatar = (InflatedImage)layout.findActor("avatar");
        userNameText = (InflatedLabel)layout.findActor("user_name");
        messageText = (InflatedLabel)layout.findActor("message");
        infoText = (InflatedLabel)layout.findActor("info");
    }

    public void setData(ChatMessageVo data) {
        messageText.setText(data.text);
        userNameText.setText(data.authorNick);
        // A missing avatar drawable is caught so the rest of the row still fills. The avatar is then
        // cleared.
        try {
            Drawable image = this.skin.getDrawable(data.authorAvatar);
            this.avatar.setDrawable(image);
        } catch (Exception e) {
            this.avatar.setDrawable(null);
            e.printStackTrace();
        }

        WidgetInflater inflater = WidgetInflater.getInstance();
        // A distance of 0 shows the "here" string; any other value is formatted into the distance
        // string, and the date goes in front separated by a comma and two spaces.
        String text = data.distance == 0 ? "@s:here" : inflater.formatString("@s:distance_int", data.distance);
        String infoValue = data.date + ",  " + text;

        infoText.setText(infoValue);

        // Own messages get a separate background drawable; admins are tinted cyan and everyone
        // else is reset to white.
        bg.setDrawable(skin.getDrawable(data.isAuthor ? "message_bg_author" : "message_bg"));

        if(data.isAdmin) {
            bg.setColor(Color.CYAN);
        } else {
            bg.setColor(Color.WHITE);
        }

    }

    /**
     * Only the width is passed on to the inflated layout.
     */
    @Override public void layout() {
        layout.setWidth(getWidth());
    }

}
