/*
 * Shows a back button only while tutorial progress is at most 1. The button hides the dialog and
 * sends the "cmd_back" notification.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class SquadXTutorial extends BaseTutorialDialog {

	public SquadXTutorial(TutorialDescriptor td) {
		super(td, "tutorial/player_squad_X.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();

		PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");

		// At any later progress the dialog hides itself as soon as it is registered.
		if (playerProxy.progress > 1) {
			hide();
		} else {

			layout.findActor("button_back").addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Hiding happens before the notification is sent.
					hide();

					sendNotification("cmd_back");
				}

			});

		}
	}

}
