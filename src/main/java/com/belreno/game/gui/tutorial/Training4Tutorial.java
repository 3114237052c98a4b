/*
 * Highlights the training screen's "edit_squad" element as the focus item and hides the dialog on
 * any click on its layout.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.TrainingInfoScreen;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.QuestProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class Training4Tutorial extends BaseTutorialDialog {

	public Training4Tutorial(TutorialDescriptor td) {
		super(td, "tutorial/training_4.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();

		PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		QuestProxy questProxy = (QuestProxy) facade.retrieveProxy("QuestProxy");

		layout.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}

		});

		// The cast requires the dialog to be opened over a TrainingInfoScreen; any other context
		// throws ClassCastException.
		TrainingInfoScreen screen = (TrainingInfoScreen) context;

		setFocusItem((WidgetGroup) screen.findChildByName("edit_squad"));
	}

}
