/*
 * Renders one inbox entry: an envelope icon, an attachment marker, the subject and the date,
 * coloured by read state. setData fills everything from an InboxMessageDescriptor and stores it as
 * the user object. setSelected and setRead later switch to the open envelope and recolour the
 * layout and both labels together.
 */
package com.belreno.game.gui.widgets.inbox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belreno.game.mvc.vo.InboxMessageDescriptor;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;

public class WidgetMail extends JsonWidget
{
    private static final Color COLOR_CLOSED = Color.valueOf("#ffcf79");
    private static final Color COLOR_OPENED = Color.valueOf("#ffffff");
    private static final Color COLOR_SELECTED = Color.valueOf("#c78000");

    private InflatedImage icon, iconAttachment;
    private InflatedLabel themeLabel, dateLabel;

    public WidgetMail(Skin skin)
    {
        super("layout/widget_mail.json", skin);
        icon = (InflatedImage) layout.findActor("icon");
        iconAttachment = (InflatedImage) layout.findActor("icon_attachment");
        themeLabel = (InflatedLabel) layout.findActor("theme");
        dateLabel = (InflatedLabel) layout.findActor("date");
        this.setTouchable(Touchable.enabled);
    }

    public void setData(InboxMessageDescriptor data)
    {
        // Read messages get the open icon and white; unread ones get the closed icon and the
        // closed colour.
        icon.setDrawable(skin.getDrawable(data.read ? "icon_mail_open" : "icon_mail"));
        Color c = data.read ? COLOR_OPENED : COLOR_CLOSED;
        layout.setColor(c);
        themeLabel.setColor(c);
        dateLabel.setColor(c);
        iconAttachment.setVisible(data.hasAttachment());
        themeLabel.setText(data.theme);
        dateLabel.setText(data.date);
        // Stored on both this widget and its layout, so the descriptor is reachable from either
        // actor.
        setUserObject(data);
        layout.setUserObject(data);
    }

    @Override
    public void setSelected(boolean s)
    {
        // Selecting or deselecting always shows the open envelope; deselecting restores the opened
        // colour, not the closed one.
        icon.setDrawable(skin.getDrawable("icon_mail_open"));
        Color c = s ? COLOR_SELECTED : COLOR_OPENED;
        layout.setColor(c);
        themeLabel.setColor(c);
        dateLabel.setColor(c);
    }

    public void setRead()
    {
        icon.setDrawable(skin.getDrawable("icon_mail_open"));
        layout.setColor(COLOR_OPENED);
        themeLabel.setColor(COLOR_OPENED);
        dateLabel.setColor(COLOR_OPENED);
    }
}
