/*
 * Tutorial dialog from tutorial/rune_edit_1.json that adds no focus and hides on any click in its
 * layout.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class RuneEdit1Tutorial extends BaseTutorialDialog {

	public RuneEdit1Tutorial(TutorialDescriptor descriptor) {
		super(descriptor, "tutorial/rune_edit_1.json");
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
