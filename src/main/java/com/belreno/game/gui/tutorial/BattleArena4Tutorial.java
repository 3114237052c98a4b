/*
 * Runs only at progress 1. It pauses the battle and highlights skills_0 until the player presses
 * the layout's own skills_0 button, which resumes the battle and fires the first skill with the
 * first pet boosted.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.BattleArenaScreen;
import com.belreno.game.mvc.proxy.BattleProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class BattleArena4Tutorial extends BaseTutorialDialog {

	public BattleArena4Tutorial(final TutorialDescriptor tutorial) {
		super(tutorial, "tutorial/battle_arena_4.json");
	}

	@Override
	public void onRegister() {
		final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		// At any other progress the dialog closes at once, still marking the tutorial shown but
		// without chaining.
		if (playerProxy.progress != 1) {
			hide(false);
			return;
		}

		final BattleProxy battleProxy = (BattleProxy) facade.retrieveProxy("BattleProxy");
		final BattleArenaScreen screen = (BattleArenaScreen) context;
		setFocusItem((WidgetGroup) screen.findChildByName("skills_0"));
		screen.setPaused(true);

		layout.findActor("skills_0").addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				screen.setPaused(false);
				// Might is doubled, so 30 becomes 60, and crit is set to 2 before
				// usePlayerSkill(0, 0) runs.
				battleProxy.getPlayerPets().get(0).getAttributes().might *= 2;
				battleProxy.getPlayerPets().get(0).getAttributes().crit = 2;
				battleProxy.usePlayerSkill(0, 0);
				hide();
			}
		});
	}
}
