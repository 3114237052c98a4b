/*
 * Tutorial dialog from tutorial/quest_battle_2.json that lists the player's PvE squad as battle
 * icons and closes on any click. onRegister attaches the close listener, looks up the
 * user_creep_holder group, then fills it with one PetBattleIcon per squad pet in the squad's
 * iteration order.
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

public class QuestBattle2Tutorial extends BaseTutorialDialog {

	/**
	 * Assigned in onRegister before initUserPets runs, which needs it non-null.
	 */
	private InflatedHGroup userPetHolder;
	
	public QuestBattle2Tutorial(TutorialDescriptor descriptor) {
		super(descriptor, "tutorial/quest_battle_2.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();
		
		layout.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}
		});
		userPetHolder = (InflatedHGroup) layout.findActor("user_creep_holder");
		initUserPets();
	}
	private void initUserPets() {
		PlayerProxy proxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		PetSquad<PetInfoPlayer> userPets = proxy.getPveSquad();

		// An empty squad adds no icons and leaves the holder empty.
		for (PetInfo pet : userPets) {
			userPetHolder.addActor(new PetBattleIcon(pet, skin));
		}
	}
}
