/*
 * Highlights the start battle button of the underlying BattleInfoScreen. Any click on the layout
 * closes the dialog and chains to the next tutorial.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.BattleInfoScreen;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class BattleInfo4Tutorial extends BaseTutorialDialog {

	public BattleInfo4Tutorial(final TutorialDescriptor tutorial) {
		super(tutorial, "tutorial/battle_info_4.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();
		// The child found must be a WidgetGroup, otherwise the cast throws.
		setFocusItem((WidgetGroup) ((BattleInfoScreen) context).findChildByName("button_start_battle"));
		layout.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				hide();
			}
		});
	}

}
