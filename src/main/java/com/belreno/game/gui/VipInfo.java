/*
 * Shows the VIP info dialog from layout/info_vip.json and closes it on any click within the
 * layout; it asks for no notifications.
 */
package com.belreno.game.gui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;

public class VipInfo extends AbstractDialogMediator {

    public VipInfo() {
        super("layout/info_vip.json");
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{};
    }

    @Override
    public void onRegister() {
        super.onRegister();

        // The listener is attached to the layout itself, so a click on any part of the dialog
        // calls hide().
        layout.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });
    }
}
