/*
 * Shows the PvE squad's power. When squad editing should be taught, the edit button sends the
 * player to the squad screen; otherwise any click closes the dialog.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.PlayerSquadScreen;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.TutorialProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.drataro.inflater.widgets.InflatedLabel;

public class BattleInfo1Tutorial extends BaseTutorialDialog {

	public BattleInfo1Tutorial(final TutorialDescriptor tutorial) {
		super(tutorial, "tutorial/battle_info_1.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();
		final PlayerProxy proxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		// Editing is taught at progress 1, or when at least 3 pets are owned but the PvE squad
		// holds fewer than 3. Owning 4 pets with a squad of 2 qualifies; owning 2 pets does not.
		final boolean showEditSquad = proxy.progress == 1 || (proxy.getOwnedPetCount() >= 3 && proxy.getPveSquad().getSize() < 3);
		if (showEditSquad) {
			((TutorialProxy) facade.retrieveProxy("TutorialProxy")).reset(PlayerSquadScreen.class);
			// Only this button has a listener in this branch, so clicks elsewhere on the layout do
			// not close the dialog.
			layout.findActor("button_squad_edit").addListener(new ClickListener() {
				@Override
				public void clicked(final InputEvent event, final float x, final float y) {
					hide();
					sendNotification("cmd_screen_player_squad", null, "pve");
				}
			});
		} else {
			layout.addListener(new ClickListener() {
				@Override
				public void clicked(final InputEvent event, final float x, final float y) {
					hide();
				}
			});
		}
		initUserPets();
	}

	private void initUserPets() {
		// The power label is filled from the PvE squad, the same squad the edit button targets.
		final PetSquad<PetInfoPlayer> squad = ((PlayerProxy) facade.retrieveProxy("PlayerProxy")).getPveSquad();
		((InflatedLabel) layout.findActor("text_player_power")).setText("@s:power", squad.getPower());
	}
}
