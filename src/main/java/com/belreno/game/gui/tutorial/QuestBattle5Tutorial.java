/*
 * Quest battle tutorial step that hands the QuestBattleScreen's button_start_battle to
 * setFocusItem. At player progress 1 only the dialog's own button_start_battle closes it, after
 * asking the screen to start the battle. At other progress values a click anywhere closes it. Its
 * hide(boolean) override also records the BattleInfoScreen tutorial as shown.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.BattleInfoScreen;
import com.belreno.game.gui.screens.QuestBattleScreen;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.TutorialProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class QuestBattle5Tutorial extends BaseTutorialDialog {

	public QuestBattle5Tutorial(TutorialDescriptor descriptor) {
		super(descriptor, "tutorial/quest_battle_5.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();
		PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		final QuestBattleScreen screen = (QuestBattleScreen) context;
		
		setFocusItem((WidgetGroup) screen.findChildByName("button_start_battle"));

		// At progress 1 clicks on the rest of the layout do nothing, so the player must press the
		// button.
		if (playerProxy.progress == 1) {
			layout.findActor("button_start_battle").addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The dialog's button forwards to the screen's own start action, so the battle
					// starts from inside the tutorial.
					screen.requestBattleStart();
					hide(false);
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
	}
	
	@Override
	public void hide(boolean cancelled) {
		super.hide(cancelled);
		TutorialProxy tutorialProxy = (TutorialProxy) facade.retrieveProxy("TutorialProxy");
		tutorialProxy.markShown(BattleInfoScreen.class);
	}
}
