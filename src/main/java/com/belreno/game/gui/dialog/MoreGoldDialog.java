/*
 * Offers a fixed gold purchase. The buy button asks PlayerProxy to buy a fixed product, and the
 * dialog closes on any purchase-result notification. Error and IAP success results are also
 * forwarded as a notify dialog message.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.PlayerProxy;

public class MoreGoldDialog extends AbstractDialogMediator {

	public MoreGoldDialog () {
		super("layout/window_more_gold.json");
	}

	@Override
	public void onRegister () {
		super.onRegister();
		layout.findActor("button_back").addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				hide();
			}
		});
		layout.findActor("button_buy").addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				PlayerProxy player = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
				// The product id string is passed to buyResources as it stands.
				player.buyResources("1000.gold.for.20.crystals");
			}
		});
	}

	@Override
	public void handleNotification (String name, Object body, String type) {
		// The three handled names forward their String body to "cmd_dlg_notify"; "cmd_buy_success"
		// has no case, so it only closes the dialog.
		switch (name) {
		case "cmd_iap_error":
			sendNotification("cmd_dlg_notify", (String) body);
			break;
		case "cmd_iap_success":
			sendNotification("cmd_dlg_notify", (String) body);
			break;
		case "cmd_buy_error":
			sendNotification("cmd_dlg_notify", (String) body);
			break;
		}
		// Runs for every received notification, so any of the four results closes the dialog.
		hide();
	}

	@Override
	public String[] listNotificationInterests() {
		// Only these four notification names are delivered to handleNotification.
		return new String[] {
				"cmd_iap_success",
				"cmd_iap_error",
				"cmd_buy_success",
				"cmd_buy_error",
		};
	}
}
