/*
 * Fills enemy_creep_holder with one icon per enemy of the screen's battle info, each paired with
 * its reward. If the battle info is missing at registration, setup waits for the
 * BATTLE_INFO_SCREEN_EV_BATTLE_INFO_SHOWN notification, which listNotificationInterests subscribes
 * to.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.BattleInfoScreen;
import com.belreno.game.gui.widgets.OptionalPetBattleIcon;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.drataro.inflater.widgets.InflatedHGroup;

public class BattleInfo3Tutorial extends BaseTutorialDialog {

	private InflatedHGroup enemyPetHolder;

	private BattleInfoScreen screen;

	public BattleInfo3Tutorial(final TutorialDescriptor tutorial) {
		super(tutorial, "tutorial/battle_info_3.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();
		enemyPetHolder = (InflatedHGroup) layout.findActor("enemy_creep_holder");
		screen = (BattleInfoScreen) context;
		// Until init runs no click listener exists, so clicking cannot close the dialog.
		if (screen.getBattleInfo() != null) {
			init();
		}
	}

	@Override
	public void handleNotification(final String notificationName, final Object notificationBody, final String notificationType) {
		super.handleNotification(notificationName, notificationBody, notificationType);
		switch (notificationName) {
		case "BATTLE_INFO_SCREEN_EV_BATTLE_INFO_SHOWN":
			init();
			break;
		}
	}

	private void init() {
		screen = (BattleInfoScreen) context;
		setBattleInfo(screen.getBattleInfo());
		layout.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				hide();
			}
		});
	}

	private void setBattleInfo(final BattleInfo battleInfo) {
		// Enemy i is shown with reward i, so rewards needs at least as many entries as enemies.
		// With 3 enemies, rewards 0 to 2 are read.
		for (int i = 0; i < battleInfo.getEnemies().size; i++) {
			// Each enemy must be a PetInfoWild, or the cast throws.
			final PetInfoWild enemy = (PetInfoWild) battleInfo.getEnemies().get(i);
			enemyPetHolder.addActor(new OptionalPetBattleIcon(enemy, battleInfo.getRewards().get(i), skin));
		}
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { "BATTLE_INFO_SCREEN_EV_BATTLE_INFO_SHOWN" };
	}
}
