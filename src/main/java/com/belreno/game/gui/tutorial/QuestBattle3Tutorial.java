/*
 * Tutorial dialog from tutorial/quest_battle_3.json that shows every enemy of a quest battle as an
 * OptionalPetBattleIcon with its reward and closes on any click. Enemies come from two places. One
 * is the QuestBattleScreen, if it already holds battle info at registration. The other is each
 * successful cmd_sr_quest_battle_info response, whose JSON body is parsed into a PvE BattleInfo.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.screens.QuestBattleScreen;
import com.belreno.game.gui.widgets.OptionalPetBattleIcon;
import com.belreno.game.mvc.vo.Award;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.drataro.inflater.widgets.InflatedHGroup;

public class QuestBattle3Tutorial extends BaseTutorialDialog {

	private QuestBattleScreen screen;
	private InflatedHGroup enemyPetHolder;
	
	public QuestBattle3Tutorial(TutorialDescriptor descriptor) {
		super(descriptor, "tutorial/quest_battle_3.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();

		screen = (QuestBattleScreen) context;
		layout.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}
		});

		enemyPetHolder = (InflatedHGroup) layout.findActor("enemy_creep_holder");
		// A null here means the data is still coming, and it will be added from the server
		// response instead.
		if (screen.getBattleInfo() != null) {
			setBattleInfo(screen.getBattleInfo());
		}
	}

	@Override
	public void handleNotification(String notificationName, Object body, String type) {
		super.handleNotification(notificationName, body, type);
		// Only the type success is used, and the body must then be a JsonValue with a battle
		// entry.
		if ("cmd_sr_quest_battle_info".equals(notificationName) && "success".equals(type)) {
			BattleInfo info = BattleInfo.createPve(((JsonValue) body).get("battle"));
			setBattleInfo(info);
		}
	}

	private void setBattleInfo(BattleInfo battleInfo) {
		// Enemies and rewards are matched by index, so rewards must have at least as many entries
		// as enemies; three enemies read rewards 0, 1 and 2. Icons are appended, so if both
		// sources deliver data both sets appear.
		for (int i = 0; i < battleInfo.getEnemies().size; ++i) {
			PetInfoWild pet = (PetInfoWild) battleInfo.getEnemies().get(i);
			enemyPetHolder.addActor(new OptionalPetBattleIcon(pet, (Award) battleInfo.getRewards().get(i), skin));
		}
	}
	
	@Override
	public String[] listNotificationInterests() {
		return new String[] { "cmd_sr_quest_battle_info" };
	}
}
