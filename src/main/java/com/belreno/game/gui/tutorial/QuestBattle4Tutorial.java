/*
 * Tutorial dialog from tutorial/quest_battle_4.json that hands the QuestBattleScreen child named
 * button_start_battle to setFocusItem and hides on any click in its layout.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.QuestBattleScreen;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class QuestBattle4Tutorial extends BaseTutorialDialog {

	public QuestBattle4Tutorial(TutorialDescriptor descriptor) {
		super(descriptor, "tutorial/quest_battle_4.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();

		// Requires context to be a QuestBattleScreen and the found child to be a WidgetGroup.
		setFocusItem((WidgetGroup) ((QuestBattleScreen) context).findChildByName("button_start_battle"));
		layout.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}
		});
	}
}
