/*
 * Draws the DungeonScreen's user_info widget over the dimmed backdrop. The dialog hides on any
 * click on its layout, marking the tutorial shown and opening the next one.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.DungeonScreen;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.QuestProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class Dungeon3Tutoreal extends BaseTutorialDialog {

	public Dungeon3Tutoreal(final TutorialDescriptor tutorial) {
		super(tutorial, "tutorial/dungeon_info_3.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();
		final PlayerProxy player = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		final QuestProxy quests = (QuestProxy) facade.retrieveProxy("QuestProxy");
		layout.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				hide();
			}
		});
		// Focus is read on each frame by draw, so setting it after the listener is fine. The cast
		// fails unless context is a DungeonScreen.
		setFocusItem((WidgetGroup) ((DungeonScreen) context).findChildByName("user_info"));
	}

}
