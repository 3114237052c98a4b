/*
 * Edits the PvE or PvP pet squad, chosen by the mode string. The top row shows fixed squad slots,
 * and below it are rows of owned pets not yet in the squad, optionally narrowed to one role.
 * Clicking a free pet adds it to the squad, and clicking a filled slot removes its pet. Both views
 * refresh when cmd_squade_change arrives, which also marks the squad as changed. Leaving is
 * blocked while the squad is empty, and a changed PvP squad is sent to the server behind a wait
 * dialog before the screen goes back.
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
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.api.ApiProxy.ResponseListener;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.gui.dialog.WaitNetworkDialog;
import com.belreno.game.gui.widgets.PetBattleIcon;
import com.belreno.game.gui.widgets.PetSquadIcon;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.belreno.game.mvc.vo.pet.PetType;
import com.belreno.game.mvc.vo.pet.PetType.ePetRole;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

import java.util.HashMap;

public class PlayerSquadScreen extends AbstractScreenMediator
{
	public static final String SQUAD_PVE = "pve";
	public static final String SQUAD_PVP = "pvp";

	private PlayerProxy playerProxy;
	private InflatedWidget layout;

	private InflatedVScroll cardsHolder;
	private InflatedVScroll squadHolder;
	private Array<PetSquadIcon> squadIcons = new Array<>();
	/**
	 * A null filter means no role filter, and null is also the key of the "all" label in
	 * filterLabelHash.
	 */
	private PetType.ePetRole filter = null;
	private HashMap<PetType.ePetRole, InflatedLabel> filterLabelHash = new HashMap<>();
	private PetSquad<PetInfoPlayer>		squadToEdit;
	/**
	 * Set on each cmd_squade_change and never cleared. It decides whether leaving in PvP mode
	 * sends the squad to the server.
	 */
	private boolean changed = false;
	private String mode;
	private WaitNetworkDialog waitDialog;
	private int _maxCardInLine=-1;
	private int _cardSpace=-1;

	public PlayerSquadScreen(Stage stage, String mode)
	{
		super(stage);
		this.mode = mode;
		Gdx.graphics.setContinuousRendering(false);
	}

	@Override
	public void onRegister()
	{
		layout = addInflatedWidget("layout/player_squade_screen.json", skin);
		cardsHolder = layout.findActor("cards_holder");
		squadHolder = layout.findActor("squad_holder");

		playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
		// Any mode other than "pve" edits the PvP squad.
		squadToEdit = SQUAD_PVE.equals(this.mode) ? playerProxy.getPveSquad() : playerProxy.getPvpSquad();
		
		findChildByName("button_back").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) 
			{
				if (squadToEdit.getSize() == 0) {
					sendNotification("cmd_dlg_notify", "@s:fail_squad_msg");
					return;
				}
				// The wait dialog closes and the screen goes back when cmd_sr_player_set_pvp_squad
				// arrives or when the request reports offline; success itself does nothing here.
				// The notification handler only goes back while waitDialog is still set.
				if (changed && SQUAD_PVP.equals(mode)) {
					waitDialog = new WaitNetworkDialog();
					waitDialog.show(stage);
					ApiProxy proxy = (ApiProxy)facade.retrieveProxy("ApiProxy");
					proxy.playerSetPvpSquad(new ResponseListener() {
						@Override
						public void success(JsonValue result) {
						}
						@Override
						public void offline() {
							if (waitDialog != null) {
								waitDialog.hide();
								waitDialog = null;
							}
							facade.sendNotification("cmd_back");
						}
					}, playerProxy.id, squadToEdit.toString());
				} else {
					facade.sendNotification("cmd_back");
				}
			}
		});

		findChildByName("filter_tank_button").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				setFilter(ePetRole.tank);
			}
		});
		findChildByName("filter_dd_button").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				setFilter(ePetRole.dd);
			}
		});
		findChildByName("filter_healer_button").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				setFilter(ePetRole.healer);
			}
		});

		findChildByName("filter_all_button").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				setFilter(null);
			}
		});

		filterLabelHash.put(ePetRole.tank ,      (InflatedLabel)findChildByName("filter_tank_text"));
		filterLabelHash.put(ePetRole.dd ,        (InflatedLabel)findChildByName("filter_dd_text"));
		filterLabelHash.put(ePetRole.healer ,    (InflatedLabel)findChildByName("filter_healer_text"));
		filterLabelHash.put(null ,            (InflatedLabel)findChildByName("filter_all_text"));

		// Measuring must come before createSquadIcons and updateFreePets, since the cached icons
		// per row and spacing are taken from cardsHolder.measures.width on first use.
		layout.measure(stage.getWidth(), stage.getHeight());
		createSquadIcons();
		updateSquad();
		updateFreePets();
		setFilter(null);
	}

	@Override
	public void onRemove()
	{
		// The PvE squad is saved on every removal, whatever the mode.
		playerProxy.savePveSquad();
		playerProxy = null;
	}

	@Override
	public String[] listNotificationInterests()
	{
		return new String[]
		{
			"cmd_squade_change",
			"cmd_sr_player_set_pvp_squad",
		};
	}
	@Override
	public void handleNotification(String notificationName, Object body, String type) 
	{
		switch (notificationName)
		{
		case "cmd_squade_change":
			changed = true;
			updateSquad();
			updateFreePets();
			break;
		case "cmd_sr_player_set_pvp_squad":
			// Only acts while a wait dialog is open, that is after the back button has sent a
			// changed PvP squad.
			if (waitDialog != null) {
				waitDialog.hide();
				waitDialog = null;
				facade.sendNotification("cmd_back");
			}
			break;
		}
	}

	public String getMode()
	{
		return mode;
	}

	/**
	 * Dims the current filter label, rebuilds the free pet list only when the role changes, and
	 * then sets the resulting filter's label to white.
	 */
	private void setFilter(ePetRole role)
	{
		filterLabelHash.get(filter).setColor(1, 1, 1, .6f);
		if (filter != role) {
			filter = role;
			updateFreePets();
		}
		filterLabelHash.get(filter).setColor(Color.WHITE);
	}

	private void createSquadIcons()
	{
		// Creates one icon per squad slot, PET_SQUADE_SIZE in all. Clicking a filled slot empties
		// it and removes that pet from squadToEdit.
		for (int a=0;a<BelreNoConfig.PET_SQUADE_SIZE;a++) {
			final PetSquadIcon squadIcon = new PetSquadIcon(skin);
			squadIcons.add(squadIcon);
			squadIcon.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					PetInfoPlayer pip = (PetInfoPlayer)squadIcon.getData();
					if (pip != null) {
						squadIcon.setData(null);
						squadToEdit.remove(pip);
					}
				}
			});
			squadHolder.addActor(squadIcon);
		}
	}
	
	/**
	 * Slot a shows squad member a while a is below the squad size and is emptied otherwise; e.g. 2
	 * members in 5 slots leave slots 2 to 4 empty. The power label is refreshed too.
	 */
	private void updateSquad()
	{
		for (int a=0;a<squadIcons.size;a++) {
			PetSquadIcon icon = squadIcons.get(a);
			if (a < squadToEdit.getSize())
				icon.setData(squadToEdit.get(a));
			else
				icon.setData(null);
		}
		
		((InflatedLabel)findChildByName("pet_power")).setText("@s:power", squadToEdit.getPower());
	}
	
	/**
	 * Lists owned pets that are not already in the squad and that match the role filter, in rows
	 * of maxCardInLine. The last row is padded with hidden placeholders so its icons stay aligned
	 * with full rows.
	 */
	private void updateFreePets()
	{
		int maxCardInLine = calcMaxCardsInLine();
		cardsHolder.clearChildren();
		PlayerProxy playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");

		Array<PetInfoPlayer> piList = playerProxy.getPets();
		// Array.sort reorders the returned array itself.
		piList.sort(PetInfo.BATTLE_COMPARATOR);
		HorizontalGroup g = null;
		int cardInLine = 0;
		for (PetInfoPlayer pi : piList) {
			if (pi.isOwned() == false)
				continue;

			if (squadToEdit.contains(pi))
				continue;

			if (filter == null || filter == pi.petType.role) {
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
		if (g != null) {
			while (cardInLine < maxCardInLine) {
				addDummy(g);
				cardInLine++;
			}
			cardsHolder.addActor(g);
		}
	}

	private void addCard(PetInfo petInfo, HorizontalGroup g)
	{
		final PetBattleIcon battleIcon = new PetBattleIcon(petInfo, skin);
		battleIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,
					float x, float y) {
				// Adds the pet held by the icon to the squad being edited.
				squadToEdit.add((PetInfoPlayer)battleIcon.getData());
			}
		});
		g.addActor(battleIcon);
	}
	
	/**
	 * Creates an invisible, untouchable placeholder with the battle icon layout's size that only
	 * fills a row slot.
	 */
	private void addDummy(HorizontalGroup g)
	{
		InflatedWidget w = WidgetInflater.getInstance().inflate("layout/battle_icon_pet.json", skin);
		w.setTouchable(Touchable.disabled);
		w.setVisible(false);
		g.addActor(w);
	}
	
	/**
	 * Icons per row is the holder width divided by 200, with no upper cap, e.g. 850 gives 4. The
	 * value is cached after the first call.
	 */
	private int calcMaxCardsInLine()
	{
		if (_maxCardInLine == -1)
			_maxCardInLine =  (int)(cardsHolder.measures.width / 200.0f);
		return _maxCardInLine;
	}
	/**
	 * Splits the leftover width over the gaps around and between the icons: width 850 with 4 icons
	 * gives (850 - 800) / 5 = 10.
	 */
	private int calcCardSpace()
	{
		if (_cardSpace == -1)
			_cardSpace =  (int)((cardsHolder.measures.width - 200 * calcMaxCardsInLine())/ (calcMaxCardsInLine()+1));
		return _cardSpace;
	}
}
