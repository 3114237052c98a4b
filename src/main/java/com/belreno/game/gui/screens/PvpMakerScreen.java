/*
 * Runs the PvP opponent-picker screen, switching between a local search by distance and a global
 * search by rating. onRegister builds the inflated layout, fills the player's PvP squad panel and
 * then applies the mode saved in preferences. Each mode change saves the mode, shows a wait dialog
 * and asks PvpProxy for opponents. The "PvpProxyFind" notification brings back a JSON list that is
 * turned into one widget per opponent. Tapping an opponent's attack button calls PvpProxy.start,
 * and "PvpProxyStart" registers a BattleProxy before switching to the arena screen.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.PetBattleIcon;
import com.belreno.game.mvc.RatingVo;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.BattleProxy;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.PvpProxy;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;
import com.drataro.utils.Trace;

public class PvpMakerScreen extends AbstractScreenMediator {

	public final static String MODE_GLOBAL = "global";
	public final static String MODE_LOCAL = "local";

	/**
	 * Preference key for the last chosen mode; it is read back in onRegister with global as the
	 * default.
	 */
	private final static String PREF_MODE = "mode";

	/**
	 * Starts as null, so the first setMode call always counts as a change and always triggers a
	 * search.
	 */
	private String mode = null;

	private Preferences prefs;

	private GameProxy gameProxy;
	private PvpProxy pvpProxy;
	private PlayerProxy playerProxy;
	private InflatedWidget layout;
	private InflatedImageButton buttonLocal;
	private InflatedImageButton buttonGlobal;

	public PvpMakerScreen(Stage stage) {
		super(stage);
	}

	public void onRegister() {

		pvpProxy = (PvpProxy)facade.retrieveProxy("PvpProxy");
		playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
		gameProxy = (GameProxy)facade.retrieveProxy("GameProxy");

		prefs = playerProxy.prefs;

		layout = addInflatedWidget("layout/pvp_maker_screen.json", skin);
		// Must run before populatePvpSquad, which divides userInfo.measures.width to size the pet
		// icons.
		layout.measure(stage.getWidth(), stage.getHeight());
		buttonLocal = (InflatedImageButton)layout.findActor("button_local");
		buttonGlobal = (InflatedImageButton)layout.findActor("button_global");

		layout.findActor("button_squad_edit").addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				// Opens the squad editor with "pvp" as the notification type and no body.
				sendNotification("cmd_screen_player_squad", null, "pvp");
			}
		});

		buttonLocal.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				setMode(MODE_LOCAL);
			}
		});
		
		buttonGlobal.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				setMode(MODE_GLOBAL);
			}
		});

		layout.findActor("button_back").addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				sendNotification("cmd_screen_home");
			}
		});
		
		populatePvpSquad();
		// Comes last because setMode needs both mode buttons found and starts an opponent search
		// straight away.
		setMode(prefs.getString(PREF_MODE, MODE_GLOBAL));

	}

	@Override
	public void handleNotification(String name, Object body, String type) {
		super.handleNotification(name, body, type);
		switch(name) {
		// Answer to the search started in updateOpponents; it closes the wait dialog opened there.
		case "PvpProxyFind":
			hideNetworkWaitDialog();
			populateOpponents((JsonValue)body);
			break;
		case "PvpProxyStart":
			BattleInfo battleInfo = (BattleInfo)body;
			// The BattleProxy is registered before the arena screen is requested, using the battle
			// info and its enemies.
			facade.registerProxy(new BattleProxy(battleInfo, battleInfo.getEnemies()));
			sendNotification("cmd_screen_battle_arena");
			break;
		}
	}
	
	private void setMode(String mode) {
		// Re-selecting the current mode skips saving and searching but still refreshes the button
		// states below.
		if(!mode.equals(this.mode)) {
			this.mode = mode;
			try {
				// A failed write or flush is only logged; the mode change and the search still go
				// ahead.
				prefs.putString(PREF_MODE, this.mode).flush();
			} catch(Exception e) {
				Trace.debug(this, "setMode: " + e.getMessage());
				e.printStackTrace();
			}
			updateOpponents();
		}
		// The active mode's button ends up unchecked and the other one checked.
		buttonLocal.setChecked(!MODE_LOCAL.equals(this.mode));
		buttonGlobal.setChecked(!MODE_GLOBAL.equals(this.mode));
	}

	private void updateOpponents() {
		showNetworkWaitDialog();
		// Any mode other than local, including an unknown string from preferences, searches by
		// rating.
		if(MODE_LOCAL.equals(mode)) {
			pvpProxy.findByDistance();
		} else {
			pvpProxy.findByRating();
		}
	}

	/**
	 * Display player info and pets selected for PVP
	 */
	private void populatePvpSquad() {

		int rating = playerProxy.rating;

		InflatedWidget userInfo = (InflatedWidget)layout.findActor("user_info");
		((InflatedWidget)layout.findActor("rating_lent")).setColor(gameProxy.getRatingGroup(rating).color);

		InflatedHGroup petsList = (InflatedHGroup)layout.findActor("user_pets");
		petsList.reverse(true);
		petsList.clearChildren();

		PetSquad<PetInfoPlayer> squad = ((PlayerProxy)facade.retrieveProxy("PlayerProxy")).getPvpSquad();
		
		// Calculate widget width to occupy whole availble horizontal space
		float w = Math.min(200, (userInfo.measures.width - 80) / squad.getSize());

		// Pets are added from the last index down into a group set to reverse order.
		for(int i=squad.getSize()-1; i>=0; i--) {
			PetInfoPlayer petInfo = squad.get(i);
			PetBattleIcon petIcon = new PetBattleIcon(petInfo, skin);
			petIcon.setWidth(w);
			petsList.addActor(petIcon);
		}

		((InflatedLabel)layout.findActor("user_squad_power")).setText("@s:power", squad.getPower());
		// Set rating text & find rating group (color + name)
		
		String ratingName = gameProxy.getRatingGroup(rating).name;
		String ratingLocalized = WidgetInflater.getInstance().processString(ratingName);		
		InflatedLabel ratingLabel = (InflatedLabel)layout.findActor("rating_text");
		ratingLabel.setText("@s:your_rating_league", rating, ratingLocalized);
		
		// Find next rating group
		// If we are on topmost rating we will have null here
		RatingVo nextRating = gameProxy.nextRatingGroup(rating);
		// The label shows how many points are left to reach the next group, e.g. rating 1450 with
		// the next group at 1500 gives 50.
		String nextRatingText = nextRating == null ? "@s:rating_max" : WidgetInflater.getInstance().formatString("@s:next_rating", nextRating.rating-rating);
		InflatedLabel nextRatingLabel = (InflatedLabel)layout.findActor("next_rating_text");
		nextRatingLabel.setText(nextRatingText);
		
	}

	private void populateOpponents(JsonValue opponents) {

		InflatedVScroll list = (InflatedVScroll)layout.findActor("opponents_list");
		list.clearChildren();
		
		// Walks the JSON children as a linked list; an empty array leaves the list cleared with no
		// rows.
		for(JsonValue opponent = opponents.child; opponent != null; opponent = opponent.next) {
			list.addActor(createOpponentWidget(opponent));
		}

	}

	/**
	 * Create a widget to display opponent's info
	 */
	private InflatedWidget createOpponentWidget(final JsonValue playerData) {

		// Create new instance of PlayerProxy as it's unique for every rival
		final PlayerProxy virtualPlayer = new PlayerProxy();
		// Each opponent gets its own PlayerProxy instance, so the attack listener below captures
		// that opponent's id.
		virtualPlayer.setData(playerData);
		
		int distance = virtualPlayer.distance;

		InflatedWidget playerBody = WidgetInflater.getInstance().inflate("layout/widget_pvp_opponent.json", skin);
		InflatedImage avatar = (InflatedImage)playerBody.findActor("avatar");
		try {
			// If the avatar drawable can't be loaded, the error is printed and the image keeps its
			// layout default.
			avatar.setDrawable(skin.getDrawable(virtualPlayer.getAvatar()));	
		} catch (Exception e) {
			e.printStackTrace();
		}
		InflatedImage image_bg = (InflatedImage)playerBody.findActor("bg"); 
		InflatedImage image_avatar_border = (InflatedImage)playerBody.findActor("avatar_border"); 

		((InflatedLabel)playerBody.findActor("user_name")).setText(virtualPlayer.nick);

		InflatedImage image_level_bg = (InflatedImage)playerBody.findActor("level_bg");
		InflatedLabel label_level = (InflatedLabel)playerBody.findActor("user_level");
		label_level.setText(String.valueOf(virtualPlayer.level));
		((InflatedLabel)playerBody.findActor("user_rating")).setText(String.valueOf(virtualPlayer.rating));
		
		// Find rating group by player's rating and color some of widgets according to it.
		Color ratingColor = gameProxy.getRatingGroup(virtualPlayer.rating).color;
		// Color is also applied to some widgets
		image_bg.setColor(ratingColor);
		image_avatar_border.setColor(ratingColor);
		image_level_bg.setColor(ratingColor);
		label_level.setColor(ratingColor);

		InflatedLabel userDistanceLabel = (InflatedLabel)playerBody.findActor("user_distance");
		if(MODE_LOCAL.equals(mode)) {
			// Player distance from current player
			userDistanceLabel.setText(distance > 1000 ? distance / 1000+"  km" : distance+" m");	
		} else {
			// Hide the label in global mode
			userDistanceLabel.remove();
		}

		((InflatedLabel)playerBody.findActor("user_power")).setText("@s:power", virtualPlayer.getPvpSquad().getPower());
		((InflatedLabel)playerBody.findActor("rating_up")).setText("▲ "+playerData.getInt("rating_win"));
		((InflatedLabel)playerBody.findActor("rating_down")).setText("▼ "+playerData.getInt("rating_lose"));

		final InflatedImageButton buttonAttack = (InflatedImageButton)playerBody.findActor("button_attack");
		
		buttonAttack.addListener(new ClickListener() {
			public void clicked (InputEvent event, float x, float y) {
				// Unchecks the button so it doesn't stay pressed while the battle request is
				// pending.
				buttonAttack.setChecked(false);
				pvpProxy.start(virtualPlayer.id);
			}
		});

		return playerBody;

	}

	@Override
	public String[] listNotificationInterests() {
		// Only these two notifications reach handleNotification's switch.
		return new String[] {
			"PvpProxyFind",
			"PvpProxyStart",
		};
	}

	@Override
	public void onRemove() {
	}

}
