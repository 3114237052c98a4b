/*
 * Lets the player edit the trial squad held by TrialProxy. The screen shows a fixed row of squad
 * slots above a scrollable grid of owned pets that are not yet in the squad, filtered by role.
 * Clicking a grid card adds that pet to the squad, and clicking a filled slot removes it. Either
 * change comes back as the cmd_squade_change notification, which redraws both the slots and the
 * grid. onRegister must measure the layout before the grid is built, because the card count and
 * spacing are cached from the measured width.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.gui.widgets.PetBattleIcon;
import com.belreno.game.gui.widgets.PetSquadIcon;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.TrialProxy;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

import java.util.HashMap;

public class TrialSquadScreen extends AbstractScreenMediator
{
	private InflatedWidget layout;
	private InflatedVScroll cardsHolder;
	private InflatedVScroll squadHolder;

	private Array<PetSquadIcon> squadIcons = new Array<>();

	private PetSquad<PetInfoPlayer> squadToEdit;

	private TrialProxy trialProxy;

	/**
	 * Role shown in the grid; null means all roles, and null is also the HashMap key of the "all"
	 * filter label.
	 */
	private PetType.ePetRole filter = null;
	private HashMap<PetType.ePetRole, InflatedLabel> filterLabelHash = new HashMap<>();

	public TrialSquadScreen(Stage stage)
	{
		super(stage);

		Gdx.graphics.setContinuousRendering(false);
	}

	@Override
	public void onRegister()
	{
		layout = addInflatedWidget("layout/player_squade_screen.json", skin);
		cardsHolder = ((InflatedVScroll) layout.findActor("cards_holder"));
		squadHolder = ((InflatedVScroll) layout.findActor("squad_holder"));

		trialProxy = (TrialProxy) facade.retrieveProxy("TrialProxy");
		squadToEdit = trialProxy.getSquad();

		// Tells the squad which notification to send when it changes, so additions and removals
		// reach handleNotification; onRemove clears it again.
		squadToEdit.setNotifyChanges("cmd_squade_change");

		findChildByName("button_back").addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				facade.sendNotification("cmd_back");
			}
		});

		findChildByName("filter_tank_button").addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				setFilter(PetType.ePetRole.tank);
			}
		});
		findChildByName("filter_dd_button").addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				setFilter(PetType.ePetRole.dd);
			}
		});
		findChildByName("filter_healer_button").addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				setFilter(PetType.ePetRole.healer);
			}
		});
		findChildByName("filter_all_button").addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				setFilter(null);
			}
		});
		filterLabelHash.put(PetType.ePetRole.tank, (InflatedLabel) findChildByName("filter_tank_text"));
		filterLabelHash.put(PetType.ePetRole.dd, (InflatedLabel) findChildByName("filter_dd_text"));
		filterLabelHash.put(PetType.ePetRole.healer, (InflatedLabel) findChildByName("filter_healer_text"));
		filterLabelHash.put(null, (InflatedLabel) findChildByName("filter_all_text"));

		// Must run before createSquadIcons and updateFreePets, since calcMaxCardsInLine and
		// calcCardSpace read cardsHolder's measured width and cache it.
		layout.measure(stage.getWidth(), stage.getHeight());

		createSquadIcons();

		updateSquad();
		updateFreePets();

		// filter is already null here, so this only highlights the "all" label; the grid was
		// already built on the line above.
		setFilter(null);
	}

	@Override
	public void onRemove()
	{
		squadToEdit.setNotifyChanges(null);
		trialProxy = null;
	}

	@Override
	public String[] listNotificationInterests()
	{
		return new String[] { "cmd_squade_change" };
	}

	@Override
	public void handleNotification(String notificationName, Object body, String type)
	{
		switch (notificationName)
		{
			case "cmd_squade_change":
				updateSquad();
				updateFreePets();
				break;
		}
	}

	/**
	 * Dims the label of the current filter, rebuilds the grid only when the role actually changes,
	 * then brightens the label of the resulting filter; every role passed in, including null,
	 * needs a label in filterLabelHash.
	 */
	private void setFilter(PetType.ePetRole filter)
	{
		filterLabelHash.get(this.filter).setColor(1, 1, 1, 0.6f);

		if (this.filter != filter)
		{
			this.filter = filter;
			updateFreePets();
		}

		filterLabelHash.get(this.filter).setColor(Color.WHITE);


	}

	private void createSquadIcons()
	{
		for( int i = 0 ; i < BelreNoConfig.PET_SQUADE_SIZE ; i++ )
		{
			PetSquadIcon squadIcon = new PetSquadIcon(skin);
			squadIcons.add(squadIcon);
			squadIcon.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					// A slot's data is the pet it shows; empty slots hold null and ignore clicks.
					PetInfoPlayer pet = (PetInfoPlayer) squadIcon.getData();
					if (pet != null)
					{
						squadIcon.setData(null);
						squadToEdit.remove(pet);
					}
				}
			});

			squadHolder.addActor(squadIcon);
		}
	}

	/**
	 * Fills the slots in squad order and clears those past the squad size, then shows the squad's
	 * total power.
	 */
	private void updateSquad()
	{
		for( int i = 0 ; i < squadIcons.size ; i++ )
		{
			PetSquadIcon icon = squadIcons.get(i);
			if (i < squadToEdit.getSize())
				icon.setData(squadToEdit.get(i));
			else
				icon.setData(null);

		}

		InflatedLabel label = (InflatedLabel) findChildByName("pet_power");
		label.setText("@s:power", squadToEdit.getPower());
	}

	/**
	 * Rebuilds the grid from scratch with owned pets that are not in the squad and match the
	 * filter, packed maxCardsInLine to a row.
	 */
	private void updateFreePets()
	{
		int maxCardsInLine = calcMaxCardsInLine();
		cardsHolder.clearChildren();
		PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		Array<PetInfoPlayer> pets = playerProxy.getPets();
		// Sorts the array returned by getPets in place, so cards appear in BATTLE_COMPARATOR
		// order.
		pets.sort(PetInfo.BATTLE_COMPARATOR);

		HorizontalGroup row = null;
		int colNum = 0;
		for( PetInfoPlayer pet : pets )
		{
			if (pet.isOwned() && !squadToEdit.contains(pet) && (filter == null || filter == pet.petType.role))
			{
				if (colNum == 0)
				{
					row = new HorizontalGroup();
					row.space(calcCardSpace());
				}

				addCard(pet, row);
				colNum++;

				if (colNum == maxCardsInLine)
				{
					cardsHolder.addActor(row);
					row = null;
					colNum = 0;
				}
			}
		}
		// A partly filled last row is padded with hidden dummies so its cards line up with the
		// full rows above; for example, 7 pets at 5 per row give a second row of 2 cards and 3
		// dummies.
		if (row != null)
		{
			for( ; colNum < maxCardsInLine ; colNum++ )
				addDummy(row);

			cardsHolder.addActor(row);
		}
	}

	private void addCard(PetInfo petInfo, HorizontalGroup row)
	{
		PetBattleIcon petCardWidget = new PetBattleIcon(petInfo, skin);

		petCardWidget.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				// The grid needs no local removal here: the squad change notification rebuilds it,
				// and the rebuilt grid leaves this pet out.
				squadToEdit.add((PetInfoPlayer) petCardWidget.getData());
			}
		});

		row.addActor(petCardWidget);
	}

	/**
	 * Inflates the same layout as a pet battle icon so the placeholder takes up a card's space,
	 * but keeps it hidden and blocks touches.
	 */
	private void addDummy(HorizontalGroup row)
	{
		InflatedWidget dummy = WidgetInflater.getInstance().inflate("layout/battle_icon_pet.json", skin);
		dummy.setTouchable(Touchable.disabled);
		dummy.setVisible(false);
		row.addActor(dummy);
	}

	private int _maxCardInLine = -1;

	/**
	 * Cards are taken to be 200 units wide; for example, a measured width of 1100 gives 5 per row.
	 * The value is cached after the first call, so later resizes do not change it.
	 */
	private int calcMaxCardsInLine()
	{
		if (_maxCardInLine == -1)
		{
			_maxCardInLine = (int) (cardsHolder.measures.width / 200.0f);
		}
		return _maxCardInLine;
	}

	private int _cardSpace = -1;

	/**
	 * Splits the width left over by the cards into equal gaps, one more gap than there are cards:
	 * 1100 wide with 5 cards leaves 100, giving 100 / 6 = 16 after truncation.
	 */
	private int calcCardSpace()
	{
		if (_cardSpace == -1)
		{
			_cardSpace = (int) ((cardsHolder.measures.width - calcMaxCardsInLine() * 200) / (calcMaxCardsInLine() + 1));
		}
		return _cardSpace;
	}
}
