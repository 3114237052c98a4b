/*
 * Tutorial dialog from tutorial/quest_battle_1.json that shows the power of the player's PvE squad
 * and picks how it closes from player progress. At progress 1 only the button_squad_edit actor
 * closes it, and it then asks for the squad screen in pve mode. At any other progress a click
 * anywhere in the layout closes it. The power label is filled after the close listener is set, in
 * the same onRegister call.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.drataro.inflater.widgets.InflatedLabel;

public class QuestBattle1Tutorial extends BaseTutorialDialog {

	public QuestBattle1Tutorial(TutorialDescriptor descriptor) {
		super(descriptor, "tutorial/quest_battle_1.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();

		PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		// Progress 1 is the only value that routes the player to squad editing; every other value
		// just hides on any click.
		if (playerProxy.progress == 1) {
			layout.findActor("button_squad_edit").addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					hide();
					// Sent after hide(), with type pve so the squad screen opens on the PvE squad.
					sendNotification("cmd_screen_player_squad", null, "pve");
				}
			});
		} else {
			layout.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					hide();
				}
			});
		}
		
		initUserPets();
	}
	
	/**
	 * Reads the PvE squad each time it runs, so the label shows the squad power at registration.
	 */
	private void initUserPets() {
		PlayerProxy proxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		PetSquad<PetInfoPlayer> userPets = proxy.getPveSquad();

		InflatedLabel textPower = (InflatedLabel) layout.findActor("text_player_power");
		// The layout must hold an InflatedLabel named text_player_power; the squad power is passed
		// with the @s:power key.
		textPower.setText("@s:power", userPets.getPower());
	}
}
