/*
 * Highlights the trial tower screen's "user_info" element and hides the dialog on any click on its
 * layout.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.TrialTowerScreen;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class Trial2Tutorial extends BaseTutorialDialog {

	public Trial2Tutorial(TutorialDescriptor td) {
		super(td, "tutorial/trial_tower_2.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();

		// The cast requires the dialog to be opened over a TrialTowerScreen; any other context
		// throws ClassCastException.
		TrialTowerScreen screen = (TrialTowerScreen) context;

		setFocusItem((WidgetGroup) screen.findChildByName("user_info"));

		layout.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}

		});
	}

}
