/*
 * Highlights the start battle button of the BattleInfoScreen. At progress 1 only the layout's own
 * start button continues, starting the battle; at any other progress a click anywhere closes the
 * dialog.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.BattleInfoScreen;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class BattleInfo5Tutorial extends BaseTutorialDialog {

	public BattleInfo5Tutorial(final TutorialDescriptor tutorial) {
		super(tutorial, "tutorial/battle_info_5.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();
		final PlayerProxy proxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		final BattleInfoScreen screen = (BattleInfoScreen) context;
		setFocusItem((WidgetGroup) screen.findChildByName("button_start_battle"));
		if (proxy.progress == 1) {
			layout.findActor("button_start_battle").addListener(new ClickListener() {
				@Override
				public void clicked(final InputEvent event, final float x, final float y) {
					screen.requestBattleStart();
					// hide(false) marks the tutorial shown without requesting the next one, right
					// after the battle start is requested.
					hide(false);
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
	}

}
