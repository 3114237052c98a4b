/*
 * Pauses the battle screen and highlights its skills_0 widget. Any click on the tutorial layout
 * resumes the battle and closes the dialog, which chains to the next tutorial.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.BattleArenaScreen;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class BattleArena1Tutorial extends BaseTutorialDialog {

	public BattleArena1Tutorial(final TutorialDescriptor tutorial) {
		super(tutorial, "tutorial/battle_arena_1.json");
	}

	@Override
	public void onRegister() {
		// context must be a BattleArenaScreen here, otherwise the cast throws.
		final BattleArenaScreen screen = (BattleArenaScreen) context;
		setFocusItem((WidgetGroup) screen.findChildByName("skills_0"));
		screen.setPaused(true);
		layout.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				screen.setPaused(false);
				hide();
			}
		});
	}
}
