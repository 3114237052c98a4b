/*
 * Shows the first trial tower tutorial step and hides it on any click on its layout.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class Trial1Tutorial extends BaseTutorialDialog {

	public Trial1Tutorial(TutorialDescriptor td) {
		super(td, "tutorial/trial_tower_1.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();

		layout.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}

		});
	}

}
