/*
 * Tutorial dialog from tutorial/rune_edit_3.json that passes the screen child named page_runes to
 * setFocusItem and hides on any layout click.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.drataro.inflater.AbstractInflaterScreen;

public class RuneEdit3Tutorial extends BaseTutorialDialog {

	public RuneEdit3Tutorial(TutorialDescriptor descriptor) {
		super(descriptor, "tutorial/rune_edit_3.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();

		// context must be an AbstractInflaterScreen and page_runes a WidgetGroup, or the casts
		// fail.
		setFocusItem((WidgetGroup) ((AbstractInflaterScreen) context).findChildByName("page_runes"));
		layout.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}
		});
	}
}
