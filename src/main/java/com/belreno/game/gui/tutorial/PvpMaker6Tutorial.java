/*
 * Tutorial dialog from tutorial/pvp_maker_6.json that shows a freshly inflated opponent widget
 * inside its own focus actor and hides on any click in the layout.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedWidget;

public class PvpMaker6Tutorial extends BaseTutorialDialog {

	public PvpMaker6Tutorial(TutorialDescriptor descriptor) {
		super(descriptor, "tutorial/pvp_maker_6.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();

		// The layout must contain an actor named focus of type InflatedWidget; a new opponent
		// widget is inflated with the dialog's skin and added under it on every registration.
		InflatedWidget focus = (InflatedWidget) layout.findActor("focus");
		focus.addActor(WidgetInflater.getInstance().inflate("layout/widget_pvp_opponent.json", skin));

		layout.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}
		});
	}

}
