/*
 * Shows the battle info for a quest fight. It loads PvE battle data from the API for the current
 * player and quest, then starts the fight through QuestProxy once the player has a non-empty PvE
 * squad.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.gui.dialog.NotificationDialog;
import com.belreno.game.mvc.proxy.QuestProxy;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.story.QuestDescriptor;

public class QuestBattleScreen extends BattleInfoScreen {

	private QuestDescriptor quest;
	private QuestProxy questProxy;

	public QuestBattleScreen(Stage stage, QuestDescriptor quest) {
		super(stage, null);
		this.quest = quest;
	}

	@Override
	public void onRegister() {
		// Fetched before the base class runs its own registration, so it is already set by then.
		questProxy = (QuestProxy)facade.retrieveProxy("QuestProxy");
		super.onRegister();
	}

	@Override
	protected void requestBattleInfo() {

		apiProxy.questBattleInfo(new ApiProxy.ResponseListener() {
			public void success(JsonValue result) {
				// Builds the battle info from the "battle" node of the response before the view is
				// refreshed.
				battleInfo = BattleInfo.createPve(result.get("battle"));
				setBattleInfo();
			}}
		, playerProxy.id, quest.id);
		
	}

	@Override
	public void requestBattleStart() {

		buttonStartBattle.setChecked(false);

		// Taps made before the battle info has loaded are ignored.
		if(battleInfo == null) {
			return;
		}

		if(playerProxy.getPveSquad().getSize() == 0) {
			new NotificationDialog("@s:fail_squad_title", "@s:fail_squad_msg", skin).show(stage);
			return;
		}

		// The button stays disabled after the request, which blocks repeated start requests from
		// this screen.
		buttonStartBattle.setDisabled(true);

		questProxy.battle(quest);

	}

}
