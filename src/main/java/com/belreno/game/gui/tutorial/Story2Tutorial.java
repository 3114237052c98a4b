/*
 * Dims a strip 300 high along the bottom of the stage, using the fog drawable at 80% black. At
 * progress 1 it focuses the story screen's "button_complete", and a click on the focus area
 * completes the quest that is current at the moment of the click, then calls hide(false). At any
 * other progress it calls hide(true) immediately.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.StoryScreen;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.QuestProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class Story2Tutorial extends BaseTutorialDialog {

	public Story2Tutorial(TutorialDescriptor td) {
		super(td, "tutorial/story_2.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();

		final StoryScreen screen = (StoryScreen) context;

		Stage stage = getStage();
		windowDim.setBounds(0, 0, stage.getWidth(), 300);
		windowDim.setDrawable(skin.getDrawable("fog"));
		windowDim.setColor(0, 0, 0, 0.8F);

		PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");

		if (playerProxy.progress == 1) {

			setFocusItem((WidgetGroup) screen.findChildByName("button_complete"));

			// Looked up once here and captured by the listener.
			final QuestProxy questProxy = (QuestProxy) facade.retrieveProxy("QuestProxy");
			layout.findActor("focus").addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					questProxy.complete(questProxy.getCurrent());

					hide(false);
				}

			});
		} else {
			hide(true);
		}
	}

}
