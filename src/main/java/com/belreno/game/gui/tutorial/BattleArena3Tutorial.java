/*
 * Pauses the battle screen and highlights its skills_0 widget. Any click on the layout resumes the
 * battle and closes the dialog.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.BattleArenaScreen;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class BattleArena3Tutorial extends BaseTutorialDialog {

	public BattleArena3Tutorial(final TutorialDescriptor tutorial) {
		super(tutorial, "tutorial/battle_arena_3.json");
	}

	@Override
	public void onRegister() {
		final BattleArenaScreen screen = (BattleArenaScreen) context;
		setFocusItem((WidgetGroup) screen.findChildByName("skills_0"));
		screen.setPaused(true);

		layout.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				screen.setPaused(false);
				final PlayerProxy proxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
				// The next tutorial is chained only when progress is not 1. Progress 1 calls
				// hide(false), while progress 2 calls hide(true).
				hide(proxy.progress != 1);
			}
		});
	}
}
