/*
 * Shows the please-wait window and hides it when cmd_net_error, its one subscribed notification,
 * arrives.
 */
package com.belreno.game.gui.dialog;

import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.drataro.inflater.widgets.InflatedLabel;

public class WaitNetworkDialog extends AbstractDialogMediator {
	
	private InflatedLabel label;

	public WaitNetworkDialog() {
		super("layout/window_please_wait.json");

		// Looked up in the constructor because the layout already exists once the super
		// constructor has inflated it.
		label = (InflatedLabel) layout.findActor("text");
	}

    @Override
    public void handleNotification(String name, Object body, String type) {
        super.handleNotification(name, body, type);

        switch (name) {
            case "cmd_net_error":
                hide();
                break;
        }
    }

	@Override
	public String[] listNotificationInterests() {
		return new String[]{"cmd_net_error"};
	}

}
