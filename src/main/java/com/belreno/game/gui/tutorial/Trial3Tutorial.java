/*
 * Shows a widget for the first part of the current trial and rebuilds it on registration and on
 * every "TrialProxyUpdate" notification. Any click on the layout hides the dialog.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.TrialTowerScreen;
import com.belreno.game.gui.widgets.TrialPartWidget;
import com.belreno.game.mvc.proxy.TrialProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.belreno.game.mvc.vo.trial.TrialDescriptor;
import com.belreno.game.mvc.vo.trial.TrialPart;
import com.drataro.inflater.widgets.InflatedVGroup;

public class Trial3Tutorial extends BaseTutorialDialog {

	public Trial3Tutorial(TutorialDescriptor td) {
		super(td, "tutorial/trial_tower_3.json");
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

		populate();
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { "TrialProxyUpdate" };
	}

	@Override
	public void handleNotification(String name, Object body, String type) {
		// Base handling runs first, and the rebuild follows it.
		super.handleNotification(name, body, type);

		if ("TrialProxyUpdate".equals(name)) {
			populate();
		}
	}

	private void populate() {
		TrialProxy trialProxy = (TrialProxy) facade.retrieveProxy("TrialProxy");
		TrialDescriptor trial = trialProxy.getTrial();

		// With no trial or no parts it returns early, leaving whatever the holder already shows.
		if (trial == null || trial.parts.size == 0) {
			return;
		}

		InflatedVGroup holder = (InflatedVGroup) layout.findActor("parts");
		holder.clearChildren();
		holder.reverse(true);

		// Only the first part is displayed.
		TrialPart part = trial.parts.get(0);

		TrialPartWidget w = new TrialPartWidget(part, skin);

		// The part is attackable only when its number equals the proxy's current part, and active
		// when it is at or below that number. For current part 1, a first part numbered 1 is both,
		// while one numbered 0 is active but not attackable.
		w.setCanAttack(part.part == trialProxy.getPart());
		w.setActive(part.part <= trialProxy.getPart());
		w.setWidth(holder.measures.width);
		w.setStart();

		holder.addActor(w);

		((TrialTowerScreen) context).scrollToStart();
	}

}
