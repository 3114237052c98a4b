/*
 * Shows the trial tower as a scrolling list of trial parts that marks the current one, together
 * with the player's trial squad, its power and a state button. The state button resets a started
 * trial, starts one when the squad has pets, and otherwise opens the squad editor. When TrialProxy
 * reports a start, the screen calls attack at once; on each update it redraws the parts and the
 * squad panel. onRegister builds the view from the proxy's current data and then calls info on the
 * proxy.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.PetBattleIcon;
import com.belreno.game.gui.widgets.TrialPartWidget;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.TrialProxy;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.belreno.game.mvc.vo.trial.TrialDescriptor;
import com.belreno.game.mvc.vo.trial.TrialPart;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

public class TrialTowerScreen extends AbstractScreenMediator
{
	private InflatedWidget layout;

	private InflatedVScroll partList;

	private InflatedWidget trialState;
	private InflatedLabel textState;
	private InflatedLabel textResetCost;

	private InflatedImageButton btnChangeSquad;
	private InflatedImageButton btnState;
	private InflatedWidget btnBack;
	private TrialProxy trialProxy;

	public TrialTowerScreen(Stage stage)
	{
		super(stage);

		Gdx.graphics.setContinuousRendering(false);
	}


	@Override
	public void onRegister()
	{
		trialProxy = (TrialProxy) facade.retrieveProxy("TrialProxy");
		layout = addInflatedWidget("layout/trial_tower_screen.json", skin);
		// Measured before populateTrialParts and populatePlayerSquad, which size their widgets
		// from measures.width.
		layout.measure(stage.getWidth(), stage.getHeight());

		partList = (InflatedVScroll) layout.findActor("parts");
		trialState = (InflatedWidget) layout.findActor("trial_state");

		textState = (InflatedLabel) layout.findActor("text_state");
		textResetCost = (InflatedLabel) layout.findActor("text_reset_cost");

		btnChangeSquad = ((InflatedImageButton) findChildByName("button_squad_edit"));
		btnChangeSquad.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				sendNotification("cmd_screen_trial_squad");

			}
		});
		btnState = ((InflatedImageButton) findChildByName("button_state"));
		btnState.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				// A started trial can only be reset; an empty squad cannot start, so the player is
				// sent to pick pets first.
				if(trialProxy.isStarted())
				{
					trialProxy.reset();
				} else
				{
					if(trialProxy.getSquad().getSize() > 0)
					{
						trialProxy.start();
					} else
					{
						sendNotification("cmd_screen_trial_squad");
					}
				}
			}
		});
		btnBack = ((InflatedWidget) findChildByName("button_back"));
		btnBack.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				super.clicked(event, x, y);

				sendNotification("cmd_screen_home");

			}
		});

		populateTrialParts();
		populatePlayerSquad();

		trialProxy.info();
	}

	@Override
	public void onRemove()
	{
		// Only the back button's listeners are cleared here; the other buttons and trialProxy are
		// left as they are.
		if (btnBack != null)
		{
			btnBack.clearListeners();
			btnBack = null;
		}
	}

	@Override
	public String[] listNotificationInterests()
	{
		return new String[]
				{
					"TrialProxyUpdate", "TrialProxyStart"
				};
	}

	@Override
	public void handleNotification(String notificationName, Object body, String type)
	{
		super.handleNotification(notificationName, body, type);

		switch(notificationName)
		{
			case "TrialProxyStart":
				// A start notification triggers an attack with no further input from the player.
				trialProxy.attack();
				break;
			case "TrialProxyUpdate":
				populateTrialParts();
				populatePlayerSquad();
				break;
		}
	}

	public void scrollToStart()
	{
		partList.scrollTo(0, true);
	}

	/**
	 * Leaves the existing list untouched when there is no trial or the trial has no parts.
	 */
	private void populateTrialParts()
	{
		TrialDescriptor trial = trialProxy.getTrial();
		if(trial == null || trial.parts.size == 0)
			return;

		partList.clearChildren();
		partList.reverse(true);
		for( TrialPart part : trial.parts )
		{
			TrialPartWidget partWidget = new TrialPartWidget(part, skin);
			// Only the current part can be attacked, while it and every lower-numbered part are
			// drawn active. Part 1 gets the start marker, and the part whose number equals the
			// part count gets the end marker.
			partWidget.setCanAttack(part.part == trialProxy.getPart());
			partWidget.setActive(part.part <= trialProxy.getPart());

			partWidget.setWidth(partList.measures.width);

			if(part.part == 1)
				partWidget.setStart();
			else if(part.part == trialProxy.getTrial().parts.size)
				partWidget.setEnd();

			partList.addActor(partWidget);
		}

		// The scroll position is a fraction of the list: current part 3 of 10 gives (3 - 1) / 10 =
		// 0.2.
		partList.scrollTo((trialProxy.getPart() - 1) / (float) trial.parts.size);
	}

	private void populatePlayerSquad()
	{
		PetSquad<PetInfoPlayer> squad = trialProxy.getSquad();

		// A started trial hides the squad edit button and shows the reset state and cost;
		// otherwise the button is usable and the state text reads start.
		if(trialProxy.isStarted())
		{
			btnChangeSquad.setDisabled(true);
			btnChangeSquad.setVisible(false);
			trialState.setVisible(true);

			textState.setText("@s:trial_reset");
		} else
		{
			btnChangeSquad.setDisabled(false);
			btnChangeSquad.setVisible(true);
			trialState.setVisible(false);

			textState.setText("@s:trial_start");
		}

		textResetCost.setText(String.valueOf(trialProxy.getResetCost()));

		InflatedWidget userInfo = (InflatedWidget) layout.findActor("user_info");
		InflatedHGroup holder = (InflatedHGroup) userInfo.findActor("user_creep_holder");
		holder.clearChildren();
		holder.reverse(true);

		// Icons share the user info width minus 80 but never exceed 200, so 680 wide with 4 pets
		// gives 150 each. With an empty squad the float division yields Infinity, so the width
		// becomes 200 and the loop adds nothing.
		float width = Math.min(200.0f, (userInfo.measures.width - 80) / squad.getSize());

		// Adds pets from the last squad index down to the first.
		for( int i = squad.getSize() - 1 ; i >= 0 ; i-- )
		{
			PetInfo petInfo = squad.get(i);

			PetBattleIcon icon = new PetBattleIcon(petInfo, skin);
			icon.setWidth(width);

			holder.addActor(icon);
		}

		InflatedLabel label = (InflatedLabel) findChildByName("text_player_power");

		label.setText("@s:power", squad.getPower());
	}
}
