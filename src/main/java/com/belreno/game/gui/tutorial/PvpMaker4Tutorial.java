/*
 * Tutorial dialog built from tutorial/pvp_maker_4.json that, on registration, hands the
 * PvpMakerScreen child named rating_lent to setFocusItem and then hides itself on any click inside
 * its layout.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.PvpMakerScreen;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class PvpMaker4Tutorial extends BaseTutorialDialog {

	public PvpMaker4Tutorial(TutorialDescriptor descriptor) {
		super(descriptor, "tutorial/pvp_maker_4.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();

		// The casts require context to be a PvpMakerScreen and the found child to be a
		// WidgetGroup, otherwise registration throws ClassCastException.
		setFocusItem((WidgetGroup) ((PvpMakerScreen) context).findChildByName("rating_lent"));
		layout.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}
		});
	}
}
