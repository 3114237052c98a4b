/*
 * Lists the player's PvE squad as one PetBattleIcon per pet in the user_creep_holder group. The
 * dialog closes on any click, chaining to the next tutorial.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.PetBattleIcon;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.drataro.inflater.widgets.InflatedHGroup;

public class BattleInfo2Tutorial extends BaseTutorialDialog {

	private InflatedHGroup userPetHolder;

	public BattleInfo2Tutorial(final TutorialDescriptor tutorial) {
		super(tutorial, "tutorial/battle_info_2.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();
		layout.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				hide();
			}
		});
		// The holder must be looked up before initUserPets, which adds to it.
		userPetHolder = (InflatedHGroup) layout.findActor("user_creep_holder");
		initUserPets();
	}

	private void initUserPets() {
		final PlayerProxy proxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		final PetSquad<PetInfoPlayer> squad = proxy.getPveSquad();

		// Icons are appended in squad iteration order; an empty squad leaves the holder empty.
		for (final PetInfo pet : squad) {
			userPetHolder.addActor(new PetBattleIcon(pet, skin));
		}
	}
}
