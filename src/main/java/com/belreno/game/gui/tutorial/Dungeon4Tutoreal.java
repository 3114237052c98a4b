/*
 * Highlights the widget returned by getFirstPartWidget on the DungeonScreen. Any click closes the
 * dialog, which marks the tutorial shown and chains to the next one.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.DungeonScreen;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class Dungeon4Tutoreal extends BaseTutorialDialog {

	public Dungeon4Tutoreal(final TutorialDescriptor tutorial) {
		super(tutorial, "tutorial/dungeon_info_4.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();
		setFocusItem(((DungeonScreen) context).getFirstPartWidget());
		layout.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				hide();
			}
		});
	}

}
