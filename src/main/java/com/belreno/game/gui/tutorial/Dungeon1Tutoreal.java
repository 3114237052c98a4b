/*
 * Shows the first dungeon tutorial layout. Any click closes it, which marks it shown and chains to
 * the next tutorial.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class Dungeon1Tutoreal extends BaseTutorialDialog {

	public Dungeon1Tutoreal(final TutorialDescriptor tutorial) {
		super(tutorial, "tutorial/dungeon_info_1.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();
		layout.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				hide();
			}
		});
	}

}
