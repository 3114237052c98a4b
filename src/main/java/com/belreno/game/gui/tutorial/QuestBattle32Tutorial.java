/*
 * Tutorial step that shows the second enemy of a quest battle. Tapping the enemy holder marks
 * enemy index 1 as skipped on the QuestBattleScreen, then closes. Anything but player progress 1
 * makes it hide during registration. init runs at once when the screen already has battle info,
 * else on BATTLE_INFO_SCREEN_EV_BATTLE_INFO_SHOWN, so data arriving in either order is handled.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.QuestBattleScreen;
import com.belreno.game.gui.widgets.OptionalPetBattleIcon;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.Award;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.drataro.inflater.widgets.InflatedHGroup;

public class QuestBattle32Tutorial extends BaseTutorialDialog {

	private QuestBattleScreen screen;
	private InflatedHGroup enemyPetHolder;
	
	public QuestBattle32Tutorial(TutorialDescriptor descriptor) {
		super(descriptor, "tutorial/quest_battle_3_2.json");
	}
	
	@Override
	public void onRegister() {
		super.onRegister();

		screen = (QuestBattleScreen) context;
		enemyPetHolder = (InflatedHGroup) layout.findActor("enemy_creep_holder");
		PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		// The fields above are already set when this early return hides the dialog.
		if (playerProxy.progress != 1) {
			hide();
			return;
		}
		// A null battle info means the data has not been shown yet, and init is deferred to
		// handleNotification.
		if (screen.getBattleInfo() != null) {
			init();
		}
	}

	@Override
	public void handleNotification(String notificationName, Object body, String type) {
		super.handleNotification(notificationName, body, type);
		if ("BATTLE_INFO_SCREEN_EV_BATTLE_INFO_SHOWN".equals(notificationName)) {
			init();
		}
	}

	/**
	 * Every call appends another icon and another listener to enemyPetHolder, and the listener
	 * reacts to clicks anywhere in the holder.
	 */
	private void init() {
		setBattleInfo(screen.getBattleInfo());
		
		enemyPetHolder.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Index 1 matches the enemy picked in setBattleInfo.
				screen.setEnemySkipped(1, true);
				hide();
			}
		});
	}
	
	private void setBattleInfo(BattleInfo battleInfo) {
		// Needs at least two enemies and two rewards, with enemy 1 a PetInfoWild and reward 1 an
		// Award; a shorter list fails here.
		PetInfoWild pet = (PetInfoWild) battleInfo.getEnemies().get(1);
		OptionalPetBattleIcon icon = new OptionalPetBattleIcon(pet, (Award) battleInfo.getRewards().get(1), skin);
		enemyPetHolder.addActor(icon);
	}
	
	@Override
	public String[] listNotificationInterests() {
		return new String[] { "BATTLE_INFO_SCREEN_EV_BATTLE_INFO_SHOWN" };
	}

}
