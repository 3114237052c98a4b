/*
 * Builds a pet collection screen from an inflated layout. Owned pets come first, in rows sorted by
 * battle order, followed by pets the player does not own, sorted by stars. Both groups are
 * narrowed by an optional role filter and an optional family filter. Each filter button changes
 * the filter state and rebuilds the whole card list through populateAllPets. Clicking a card
 * either asks PlayerProxy to produce from that pet or opens the pet info screen, and a
 * PlayerProxyProduce notification shows a loot dialog and rebuilds the list. The chosen filters
 * are kept in static fields when the screen is removed and applied again on the next registration.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.dialog.LootDialog;
import com.belreno.game.gui.widgets.PetCardWidget;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.PlayerPetsProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetProduce;
import com.belreno.game.mvc.vo.pet.PetType;
import com.belreno.game.mvc.vo.pet.PetType.ePetFamily;
import com.belreno.game.mvc.vo.pet.PetType.ePetRole;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

import java.util.HashMap;

public class PlayerPetsScreen extends AbstractScreenMediator
{
	private PlayerProxy playerProxy;
	private PlayerPetsProxy petsProxy;
	private InflatedWidget layout;

	/**
	 * These filters outlive a single screen: onRemove writes them and onRegister applies them, so
	 * a new PlayerPetsScreen opens with the filters the previous one was closed with.
	 */
	private static ePetRole		lastFilterRole;
	private static ePetFamily	lastFilterFamily;

	private InflatedVScroll cardsHolder;
	/**
	 * The map is keyed by role, with a null key for the "all" label, which HashMap permits, so the
	 * null no-filter state can be highlighted like any role.
	 */
	private HashMap<ePetRole, InflatedLabel> roleFilterLabelHash = new HashMap<>();
	private HashMap<ePetFamily, InflatedImage> familyFilterLabelHash = new HashMap<>();
	private ePetRole		filterRole;
	private ePetFamily		filterFamily;
	/**
	 * Both fields start at -1, meaning not computed yet. They are filled once from the card holder
	 * width and then reused for every rebuild.
	 */
	private int _maxCardInLine=-1;
	private int _cardSpace=-1;

	
	public PlayerPetsScreen(Stage stage)
	{
		super(stage);

		// With continuous rendering off, libGDX redraws only on input events or explicit render
		// requests instead of every frame.
		Gdx.graphics.setContinuousRendering(false);
	}

	@Override
	public void onRegister()
	{
		playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
		petsProxy = (PlayerPetsProxy)facade.retrieveProxy("PlayerPetsProxy");
		
		layout = addInflatedWidget("layout/player_pets_screen.json", skin);
		// Measuring must come before calcCardSpace below, because the row size and spacing are
		// computed from cardsHolder.measures.width on first use and then stay cached.
		layout.measure(stage.getWidth(), stage.getHeight());
		cardsHolder = layout.findActor("cards_holder");
		cardsHolder.space(calcCardSpace());


		findChildByName("button_back").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y)
			{
				super.clicked(event, x, y);
				facade.sendNotification("cmd_back");
			}
		});


		findChildByName("filter_tank_button").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				setFilterRole(ePetRole.tank);
			}
		});
		findChildByName("filter_dd_button").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				setFilterRole(ePetRole.dd);
			}
		});
		findChildByName("filter_healer_button").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				setFilterRole(ePetRole.healer);
			}
		});

		findChildByName("filter_all_button").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				setFilterRole(null);
			}
		});

		roleFilterLabelHash.put(ePetRole.tank ,      (InflatedLabel)findChildByName("filter_tank_text"));
		roleFilterLabelHash.put(ePetRole.dd ,        (InflatedLabel)findChildByName("filter_dd_text"));
		roleFilterLabelHash.put(ePetRole.healer ,    (InflatedLabel)findChildByName("filter_healer_text"));
		// The null key stands for no role filter and must exist, because setFilterRole looks up
		// the current filter, which starts as null.
		roleFilterLabelHash.put(null ,            (InflatedLabel)findChildByName("filter_all_text"));


		findChildByName("family_air").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				setFilterFamily(ePetFamily.air);
			}
		});

		findChildByName("family_fire").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				setFilterFamily(ePetFamily.fire);
			}
		});

		findChildByName("family_ground").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				setFilterFamily(ePetFamily.ground);
			}
		});

		findChildByName("family_metal").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				setFilterFamily(ePetFamily.metal);
			}
		});

		findChildByName("family_water").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				setFilterFamily(ePetFamily.water);
			}
		});

		familyFilterLabelHash.put(ePetFamily.air ,      (InflatedImage)findChildByName("family_air"));
		familyFilterLabelHash.put(ePetFamily.fire ,        (InflatedImage)findChildByName("family_fire"));
		familyFilterLabelHash.put(ePetFamily.ground ,    (InflatedImage)findChildByName("family_ground"));
		familyFilterLabelHash.put(ePetFamily.metal ,    (InflatedImage)findChildByName("family_metal"));
		familyFilterLabelHash.put(ePetFamily.water ,    (InflatedImage)findChildByName("family_water"));


		populatePetLimits();
		populateAllPets();
		// setFilterFamily rebuilds the list in both of its branches, so after these two calls the
		// cards reflect both remembered filters.
		setFilterRole(lastFilterRole);
		setFilterFamily(lastFilterFamily);
	}

	@Override
	public void onRemove()
	{
		// Saving the filters here is what lets the next instance restore them in onRegister.
		lastFilterRole = filterRole;
		lastFilterFamily = filterFamily;
	}

	@Override
	public String[] listNotificationInterests()
	{
		return new String[]
		{
			"PlayerProxyProduce",
		};
	}
	@Override
	public void handleNotification(String notificationName,
			Object body, String type) 
	{
		super.handleNotification(notificationName, body, type);

		if ("PlayerProxyProduce".equals(notificationName))
		{
			try {
				// The loot amount is the produced count times the recipe's count, e.g. pp.count 3
				// with recipe.count 2 shows 6 of recipe.lootId. If building the dialog fails the
				// error is only printed, and the list is rebuilt either way.
				PetProduce pp = (PetProduce)body;
				new LootDialog(pp.recipe.lootId, pp.count*pp.recipe.count).show(stage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			populateAllPets();
		}
	}



	/**
	 * Dims the label of the current role, then switches and rebuilds only when the role differs,
	 * then brightens the label of the resulting role. Choosing the active role again just leaves
	 * it highlighted.
	 */
	private void setFilterRole(ePetRole role)
	{
		roleFilterLabelHash.get(filterRole).setColor(1, 1, 1, .6f);
		if (filterRole != role) {
			filterRole = role;
			populateAllPets();
		}
		roleFilterLabelHash.get(filterRole).setColor(1, 1, 1, 1);
	}
	/**
	 * Family acts as a toggle. Picking a different family selects it, and picking the selected one
	 * again clears the filter to null, e.g. air then air gives no family filter. The list is
	 * rebuilt in both cases.
	 */
	private void setFilterFamily(ePetFamily family)
	{
		if (filterFamily != family) {
			filterFamily = family;
			populateAllPets();
		} else {
			filterFamily = null;
			populateAllPets();
		}
		// With a family selected, only its icon stays at full alpha and the rest drop to 0.6. With
		// none selected, every family icon is shown at full alpha.
		if (filterFamily != null) {
			for (ePetFamily f : ePetFamily.values())
				familyFilterLabelHash.get(f).setColor(1, 1, 1, .6f);
			familyFilterLabelHash.get(filterFamily).setColor(1, 1, 1, 1);
		} else
			for (ePetFamily f : ePetFamily.values())
				familyFilterLabelHash.get(f).setColor(1, 1, 1, 1);
	}


	/**
	 * Fills each "limit_<family>" label with current count over limit, e.g. 3 pets with limit 10
	 * shows "3/10". Only families present in playerProxy.petLimits are written.
	 */
	private void populatePetLimits()
	{
		for (ePetFamily family : playerProxy.petLimits.keySet()) {
			((InflatedLabel)layout.findActor("limit_"+family.name())).setText(String.valueOf(petsProxy.petCounts.get(family)) + "/" + String.valueOf(playerProxy.petLimits.get(family)));
		}
	}

	/**
	 * Owned and non-owned rows share cardsHolder, so it is cleared once here and the owned rows
	 * always go in before the others.
	 */
	private void populateAllPets()
	{
		cardsHolder.clearChildren();
		populateOwnedPets();
		populateNonOwnedPets();

		layout.invalidate();
	}
	
	/**
	 * Builds rows of up to maxCardInLine owned pets that match both filters. A row is added to
	 * cardsHolder once it is full, and a fresh HorizontalGroup starts with the next card.
	 */
	private void populateOwnedPets()
	{
		int maxCardInLine = calcMaxCardsInLine();

		Array<PetInfoPlayer> piList = petsProxy.pets;
		// Array.sort reorders petsProxy.pets itself, so the proxy's list order changes on each
		// rebuild.
		piList.sort(PetInfo.BATTLE_COMPARATOR);
		HorizontalGroup g = null;
		int cardInLine = 0;
		for (PetInfoPlayer pi : piList) {
			if ((filterRole == null || filterRole == pi.petType.role) && (filterFamily == null || filterFamily == pi.petType .family)) {
				if (pi.isOwned() == false)
					continue;
				if (cardInLine == 0) {
					g = new HorizontalGroup();
					g.space(calcCardSpace());
				}

				addCard(pi, g);

				cardInLine++;
				if (cardInLine == maxCardInLine) {
					cardsHolder.addActor(g);
					g = null;
					cardInLine = 0;
				}
			}
		}
		// A partly filled last row is padded with invisible placeholders so its cards line up with
		// the columns of full rows. For example, 6 cards at 4 per line give a second row of 2
		// cards and 2 placeholders.
		if (g != null) {
			while (cardInLine < maxCardInLine) {
				addDummy(g, 1);
				cardInLine++;
			}
			cardsHolder.addActor(g);
		}
	}
	
	private void populateNonOwnedPets()
	{
		int maxCardInLine = calcMaxCardsInLine();
		Array<PetInfoPlayer> piList = petsProxy.pets;
		// Rows are built the same way as in populateOwnedPets, but over pets that are not owned
		// and ordered by stars instead.
		piList.sort(PetInfo.STARS_COMPARATOR);
		HorizontalGroup g = null;
		int cardInLine = 0;
		for (PetInfoPlayer pi : piList) {
			PetType piType = pi.petType;
			if (pi.isOwned())
				continue;
			
			if (filterRole != null && piType.role != filterRole)
				continue;
			if (filterFamily != null && piType.family != filterFamily)
				continue;
			
			if (cardInLine == 0) {
				g = new HorizontalGroup();
				g.space(calcCardSpace());
			}

			addCard(pi, g);

			cardInLine++;
			if (cardInLine == maxCardInLine) {
				cardsHolder.addActor(g);
				g = null;
				cardInLine = 0;
			}
		}

		if (g != null) {
			while (cardInLine < maxCardInLine) {
				addDummy(g, 1);
				cardInLine++;
			}
			cardsHolder.addActor(g);
		}
	}

	private void addCard(PetInfoPlayer petInfo, HorizontalGroup g)
	{
		final PetType info = petInfo.petType;
		PetCardWidget card = new PetCardWidget(info, petInfo, skin);
		card.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				// A card without player info gets a PetInfoPlayer built from 0 and the pet type,
				// so the info screen always receives a value.
				PetInfoPlayer dialogInfo = petInfo;

				if (dialogInfo == null) {
					dialogInfo = new PetInfoPlayer(0, info);
				}

				PetProduce producible = null;
				if (petInfo != null)
					producible = petInfo.getProducible();

				// When the pet has something producible, the click starts production instead of
				// opening the info screen. The screen shows loot when it receives
				// PlayerProxyProduce.
				if (producible != null) {
					PlayerProxy proxy = (PlayerProxy)GameFacade.getInstance().retrieveProxy("PlayerProxy");
					proxy.produce(producible);
				} else {
					facade.sendNotification("cmd_screen_pet_info", dialogInfo);
				}
			}
		});
		g.addActor(card);
	}
	
	/**
	 * Creates a placeholder with the card layout's size, with its width multiplied by scale. It is
	 * hidden and untouchable, so it holds a slot in the row without being seen or clicked.
	 */
	private void addDummy(HorizontalGroup g, float scale)
	{
		InflatedWidget w = WidgetInflater.getInstance().inflate("layout/widget_pet_card.json", skin);
		w.w *= scale;
		w.setTouchable(Touchable.disabled);
		w.setVisible(false);
		g.addActor(w);
	}
	
	/**
	 * Cards per row is the holder width divided by 240, capped at 4; e.g. width 1000 gives min(4,
	 * 4) = 4. The value is cached after the first call.
	 */
	private int calcMaxCardsInLine()
	{
		if (_maxCardInLine == -1)
			_maxCardInLine =  Math.min(4, (int)(cardsHolder.measures.width / 240.0f));
		return _maxCardInLine;
	}

	/**
	 * Spreads the leftover width evenly over the gaps before, between and after the cards: width
	 * 1000 with 4 cards gives (1000 - 960) / 5 = 8.
	 */
	private int calcCardSpace()
	{
		if (_cardSpace == -1)
			_cardSpace =  (int)((cardsHolder.measures.width - 240 * calcMaxCardsInLine())/ (calcMaxCardsInLine()+1));
		return _cardSpace;
	}
}
