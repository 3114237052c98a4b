/*
 * A minimal screen that inflates a test layout and, if it contains a "button_back" widget, wires
 * that widget to send "cmd_screen_home"; onRemove detaches the listener and drops the reference.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.drataro.inflater.widgets.InflatedWidget;

public class TestScreen extends AbstractScreenMediator {

	private InflatedWidget btnBack;

	public TestScreen(Stage stage) {
		super(stage);
		Gdx.graphics.setContinuousRendering(false);
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[0];
	}

	@Override
	public void onRegister() {
		addInflatedWidget("layout/test_screen.json", skin);
		btnBack = (InflatedWidget) findChildByName("button_back");

		// The layout may lack the button, so both the listener setup and the cleanup in onRemove
		// are guarded by a null check.
		if (btnBack != null)
			btnBack.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					sendNotification("cmd_screen_home");
				}
			});
	}

	@Override
	public void onRemove() {
		if (btnBack != null) {
			btnBack.clearListeners();
			btnBack = null;
		}
	}
}
