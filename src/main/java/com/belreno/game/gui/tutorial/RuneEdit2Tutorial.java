/*
 * Tutorial dialog from tutorial/rune_edit_2.json that hands the screen child named runes_holder to
 * setFocusItem and closes on any click.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.drataro.inflater.AbstractInflaterScreen;

public class RuneEdit2Tutorial extends BaseTutorialDialog {

	public RuneEdit2Tutorial(TutorialDescriptor descriptor) {
		super(descriptor, "tutorial/rune_edit_2.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();

		// Only an AbstractInflaterScreen is needed here, so any such screen with a WidgetGroup
		// named runes_holder works.
		setFocusItem((WidgetGroup) ((AbstractInflaterScreen) context).findChildByName("runes_holder"));
		layout.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}
		});
	}
}
