/*
 * Central singleton for the game's MVC layer: it defines the notification names that commands,
 * mediators and proxies exchange, and it wires those parts together. getInstance creates the one
 * instance lazily. initializeFacade loads a basic string table from an internal JSON file, which
 * getBasicString then reads. startup(game) must run next: it builds the shared particle system,
 * registers inflatable widget classes, registers every model proxy and then the view mediators,
 * and shows the loading screen last. pause releases static marker and award resources, account
 * creation is remembered in libGDX preferences, and dispose tears down the particles and the
 * widget inflater.
 */
package com.belreno.game.mvc;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.PointSpriteParticleBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.BelreNoGame;
import com.belreno.game.gui.widgets.BookWidget;
import com.belreno.game.gui.widgets.BuildingWidget;
import com.belreno.game.gui.widgets.NumberPickerWidget;
import com.belreno.game.gui.widgets.PetStatsWidget;
import com.belreno.game.gui.widgets.PlatformBindWidget;
import com.belreno.game.gui.widgets.QuestPaneWidget;
import com.belreno.game.gui.widgets.RaysWidget;
import com.belreno.game.gui.widgets.ResourcesWidget;
import com.belreno.game.gui.widgets.UserStatsWidget;
import com.belreno.game.gui.widgets.chat.ChatWidget;
import com.belreno.game.gui.widgets.inbox.WidgetAward;
import com.belreno.game.gui.widgets.map.BossMarker;
import com.belreno.game.gui.widgets.map.DungeonMarker;
import com.belreno.game.gui.widgets.map.PetMarker;
import com.belreno.game.gui.widgets.map.PortalMarker;
import com.belreno.game.gui.widgets.map.RegionMarker;
import com.belreno.game.gui.widgets.map.TraderMarker;
import com.belreno.game.mvc.mediator.PlatformMediator;
import com.belreno.game.mvc.mediator.ResourcesMediator;
import com.belreno.game.mvc.mediator.RootMediator;
import com.belreno.game.mvc.mediator.UserStatsMediator;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.proxy.BazaarProxy;
import com.belreno.game.mvc.proxy.BossProxy;
import com.belreno.game.mvc.proxy.BuildProxy;
import com.belreno.game.mvc.proxy.ChatProxy;
import com.belreno.game.mvc.proxy.DungeonProxy;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.IapProxy;
import com.belreno.game.mvc.proxy.MapProxy;
import com.belreno.game.mvc.proxy.PlatformProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.RegionProxy;
import com.belreno.game.mvc.proxy.SettingsProxy;
import com.belreno.game.mvc.proxy.ShopProxy;
import com.belreno.game.mvc.proxy.SoundProxy;
import com.drataro.inflater.WidgetInflater;
import com.drataro.utils.Trace;

import com.drataro.mvc.patterns.facade.Facade;

/**
 * The CMD_ fields carry the notification names passed between parts; any code that uses the
 * literal string instead of the constant is tied to the value, so changing a value is not a safe
 * rename.
 */
public class GameFacade extends Facade {

	// strings
	public static final String BASIC_STRINGS_PATH = "strings/basic_strings.json";

	// common notificats
	public static final String CMD_STARTUP = "cmd_startup";
	public static final String CMD_ASSETS_START = "cmd_assets_start";
	public static final String CMD_ASSETS_UPDATE = "cmd_assets_update";
	public static final String CMD_ASSETS_COMPLETE = "cmd_assets_complete";
	public static final String CMD_PLATFORM_READY = "cmd_platform_ready";

	public static final String CMD_UPDATE = "cmd_update";
	public static final String CMD_UPDATE_SECOND = "cmd_update_second";
	public static final String CMD_UPDATE_CLIENT = "cmd_update_client";

	public static final String CMD_BACK = "cmd_back";

	public static final String CMD_NET_ERROR = "cmd_net_error";
	public static final String CMD_PARSE_ERROR = "cmd_parse_error";
	public static final String CMD_SQUADE_CHANGE = "cmd_squade_change";
	public static final String CMD_SR_ERROR = "cmd_sr_error";
	/**
	 * The value reverses the word order of the constant's name ("critical" comes before "sr"), so
	 * a text search for the value will not find it by guessing from the name.
	 */
	public static final String CMD_SR_CRITICAL_ERROR = "cmd_critical_sr_error";
	public static final String CMD_SR_RESPONSE = "cmd_sr_response";
	public static final String CMD_IAP_SUCCESS = "cmd_iap_success";
	public static final String CMD_IAP_ERROR = "cmd_iap_error";
	public static final String CMD_DEVICE_TOKEN_READY = "cmd_device_token_ready";

	public static final String CMD_LOCATION_CHANGE = "cmd_location_change";

	public static final String CMD_BATTLE_COMPLETE = "cmd_battle_complete";
	public static final String CMD_BATTLE_INFO = "cmd_battle_info";
	public static final String CMD_BATTLE_START = "cmd_battle_start";
	public static final String CMD_BATTLE_TURN = "cmd_battle_turn";
	public static final String CMD_BATTLE_DECOR = "cmd_battle_decor";
	public static final String CMD_SCREEN_BATTLE_INFO = "cmd_screen_battle_info";
	public static final String CMD_UNKNOWN_SERVER_RESPONSE_ERROR = "cmd_unknown_server_response_error";

	public static final String CMD_BATTLE_SKILL = "cmd_battle_skill";
	public static final String CMD_BATTLE_SKILL_RESULT = "cmd_battle_skill_result";
	public static final String CMD_BATTLE_SKILL_APPLY = "cmd_battle_skill_apply";

	public static final String CMD_BUY_ERROR = "cmd_buy_error";
	public static final String CMD_BUY_SUCCESS = "cmd_buy_success";

	// common dialogs
	public static final String CMD_DLG_ENERGY = "cmd_dlg_energy";
	public static final String CMD_DLG_GOLD = "cmd_dlg_gold";
	public static final String CMD_DLG_NOTIFY = "cmd_dlg_notify";
	public static final String CMD_DLG_IAP = "cmd_dlg_iap";
	public static final String CMD_DLG_INBOX = "cmd_dlg_inbox";
	public static final String CMD_DLG_PLATFORM = "cmd_dlg_platform";

	// settings
	public static final String CMD_SETTINGS_LANG = "cmd_settings_lang";
	public static final String CMD_SETTINGS_SOUND = "cmd_settings_sound";
	public static final String CMD_SETTINGS_MUSIC = "cmd_settings_music";
	public static final String CMD_SETTINGS_TUTORIAL = "cmd_settings_tutorial";
	public static final String CMD_POLICY = "cmd_policy";

	// screen
	public static final String CMD_SCREEN_HOME = "cmd_screen_home";
	public static final String CMD_SCREEN_SHOP = "cmd_screen_shop";
	public static final String CMD_SCREEN_RUNE_EDITOR = "cmd_screen_rune_editor";
	public static final String CMD_SCREEN_PLAYER_SQUAD = "cmd_screen_player_squad";
	public static final String CMD_SCREEN_PLAYER_PETS = "cmd_screen_player_pets";
	public static final String CMD_SCREEN_PET_INFO = "cmd_screen_pet_info";
	public static final String CMD_SCREEN_CAMPAIGN_MAP = "cmd_screen_campaign_map";
	public static final String CMD_SCREEN_DUNGEON = "cmd_screen_dungeon";
	public static final String CMD_SCREEN_STORY = "cmd_screen_story";
	public static final String CMD_SCREEN_BUILDING_LIST = "cmd_screen_building_list";
	public static final String CMD_SCREEN_INVENTORY = "cmd_screen_inventory";
	public static final String CMD_SCREEN_BATTLE_ARENA = "cmd_screen_battle_arena";
	public static final String CMD_SCREEN_TRAINING = "cmd_screen_training";
	public static final String CMD_SCREEN_BOSS = "cmd_screen_boss";
	public static final String CMD_SCREEN_MAP = "cmd_screen_map";
	public static final String CMD_SCREEN_QUEST_BATTLE = "cmd_screen_quest_battle";
	public static final String CMD_SCREEN_PVP_MAKER = "cmd_screen_pvp_maker";
	public static final String CMD_SCREEN_TRIAL_SQUAD = "cmd_screen_trial_squad";
	public static final String CMD_SCREEN_TRIALS_TOWER = "cmd_screen_trials_tower";
	public static final String CMD_SCREEN_TEST = "cmd_screen_test";

	public static final String CMD_SCREEN_ABOUT = "cmd_screen_about";

	public static final String CMD_SCREEN_APPLY_EXP = "cmd_screen_apply_exp";
	public static final String CMD_SCREEN_TRAINING_SQUAD = "cmd_screen_training_squad";
	public static final String CMD_SCREEN_BAZAAR = "cmd_screen_bazaar";

	// network responses

	public static final String CMD_SR_APP_INIT = "cmd_sr_app_init";
	public static final String CMD_SR_APP_STRINGS = "cmd_sr_app_strings";

	public static final String CMD_SR_BOSS_ATTACK = "cmd_sr_boss_attack";
	public static final String CMD_SR_BOSS_LIST = "cmd_sr_boss_list";
	public static final String CMD_SR_BOSS_COMPLETE = "cmd_sr_boss_complete";

	public static final String CMD_SR_BUILDING_ATTACK = "cmd_sr_building_attack";
	public static final String CMD_SR_BUILDING_REPAIR = "cmd_sr_building_repair";
	public static final String CMD_SR_BUILDING_LIST = "cmd_sr_building_list";
	public static final String CMD_SR_BUILDING_COLLECT = "cmd_sr_building_collect";
	public static final String CMD_SR_BUILDING_PET = "cmd_sr_building_pet";
	public static final String CMD_SR_BUILDING_UNPET = "cmd_sr_building_unpet";
	public static final String CMD_SR_BUILDING_PLAYER = "cmd_sr_building_player";
	public static final String CMD_SR_BUILDING_UPGRADE = "cmd_sr_building_upgrade";

	public static final String CMD_SR_TRADER_LIST = "cmd_sr_trader_list";

	public static final String CMD_SR_CHAT_SEND = "cmd_sr_chat_send";
	public static final String CMD_SR_CHAT_UPDATE = "cmd_sr_chat_update";

	public static final String CMD_SR_DUNGEON_ATTACK = "cmd_sr_dungeon_attack";
	public static final String CMD_SR_DUNGEON_LIST = "cmd_sr_dungeon_list";
	public static final String CMD_SR_DUNGEON_LOSE = "cmd_sr_dungeon_lose";
	public static final String CMD_SR_DUNGEON_WIN = "cmd_sr_dungeon_win";

	public static final String CMD_SR_BATTLE_INFO = "cmd_sr_battle_info";
	public static final String CMD_SR_BATTLE_LOSE = "cmd_sr_battle_lose";
	public static final String CMD_SR_BATTLE_START = "cmd_sr_battle_start";
	public static final String CMD_SR_BATTLE_WIN = "cmd_sr_battle_win";

	public static final String CMD_SR_LOOT_APPLY = "cmd_sr_loot_apply";
	public static final String CMD_SR_LOOT_APPLY2 = "cmd_sr_loot_apply2";
	public static final String CMD_SR_LOOT_LIST = "cmd_sr_loot_list";
	public static final String CMD_SR_LOOT_USE = "cmd_sr_loot_use";
	public static final String CMD_SR_BATTLE_ITEM = "cmd_sr_battle_item";

	public static final String CMD_SR_PET_SPAWN = "cmd_sr_pet_spawn";
	public static final String CMD_SR_PET_SUMMON = "cmd_sr_pet_summon";
	public static final String CMD_SR_PET_UPGRADE = "cmd_sr_pet_upgrade";

	public static final String CMD_SR_LOT_BUY = "cmd_sr_lot_buy";
	public static final String CMD_SR_LOT_CREATE = "cmd_sr_lot_create";
	public static final String CMD_SR_LOT_LIST = "cmd_sr_lot_list";
	public static final String CMD_SR_LOT_REMOVE = "cmd_sr_lot_remove";
	public static final String CMD_SR_LOT_SEARCH = "cmd_sr_lot_search";
	public static final String CMD_SR_LOT_PLAYER = "cmd_sr_lot_player";

	public static final String CMD_SR_INBOX_CONSUME = "cmd_sr_inbox_consume";
	public static final String CMD_SR_INBOX_READ = "cmd_sr_inbox_read";

	public static final String CMD_SR_SHOP_BUY = "cmd_sr_shop_buy";
	public static final String CMD_SR_SHOP_LIST = "cmd_sr_shop_list";
	public static final String CMD_SR_SHOP_RESET = "cmd_sr_shop_reset";
	public static final String CMD_SR_SHOP_SELL = "cmd_sr_shop_sell";
	public static final String CMD_SR_SHOP_INFO = "cmd_sr_shop_info";

	public static final String CMD_SR_PLAYER_LOGIN = "cmd_sr_player_login";
	public static final String CMD_SR_PLAYER_REGISTER = "cmd_sr_player_register";
	public static final String CMD_SR_PLAYER_INFO = "cmd_sr_player_info";
	public static final String CMD_SR_PLAYER_GET_QUESTS = "cmd_sr_player_get_quests";
	public static final String CMD_SR_PLAYER_NEW_PET = "cmd_sr_player_new_pet";
	public static final String CMD_SR_PLAYER_TOP = "cmd_sr_player_top";
	public static final String CMD_SR_PLAYER_SEND_LOCATION = "cmd_sr_player_send_location";
	public static final String CMD_SR_PLAYER_SET_PVP_SQUAD = "cmd_sr_player_set_pvp_squad";
	public static final String CMD_SR_PLAYER_GET_PETS = "cmd_sr_player_get_pets";
	public static final String CMD_SR_PLAYER_GUEST = "cmd_sr_player_guest";
	public static final String CMD_SR_PLAYER_NICK = "cmd_sr_player_nick";
	public static final String CMD_SR_PLAYER_AVATAR = "cmd_sr_player_avatar";
	public static final String CMD_SR_PLAYER_PLATFORM = "cmd_sr_player_platform";
	public static final String CMD_SR_PLAYER_SEND_DEVICE_TOKEN = "cmd_sr_player_send_device_token";
	public static final String CMD_SR_PLAYER_BUY_RESOURCES = "cmd_sr_player_buy_resources";
	public static final String CMD_SR_PLAYER_PRODUCE = "cmd_sr_player_produce";

	public static final String CMD_SR_PORTALS_GET = "cmd_sr_portals_get";

	public static final String CMD_SR_PVP_FIND = "cmd_sr_pvp_find";
	public static final String CMD_SR_PVP_GET_JOURNAL = "cmd_sr_pvp_get_journal";
	public static final String CMD_SR_PVP_LOSE = "cmd_sr_pvp_lose";
	public static final String CMD_SR_PVP_START = "cmd_sr_pvp_start";
	public static final String CMD_SR_PVP_WIN = "cmd_sr_pvp_win";

	public static final String CMD_SR_QUEST_BATTLE = "cmd_sr_quest_battle";
	public static final String CMD_SR_QUEST_BATTLE_INFO = "cmd_sr_quest_battle_info";
	public static final String CMD_SR_QUEST_UPDATE = "cmd_sr_quest_update";
	public static final String CMD_SR_QUEST_COMPLETE = "cmd_sr_quest_complete";

	public static final String CMD_SR_REGION_BUILD = "cmd_sr_region_build";
	public static final String CMD_SR_REGION_LIST = "cmd_sr_region_list";

	public static final String CMD_SR_RUNE_ASSIGN = "cmd_sr_rune_assign";
	public static final String CMD_SR_RUNE_COMBINE = "cmd_sr_rune_combine";
	public static final String CMD_SR_RUNE_SWAP = "cmd_sr_rune_swap";
	public static final String CMD_SR_RUNE_UNASSIGN = "cmd_sr_rune_unassign";

	public static final String CMD_SR_TRIAL_ATTACK = "cmd_sr_trial_attack";
	public static final String CMD_SR_TRIAL_INFO = "cmd_sr_trial_info";
	public static final String CMD_SR_TRIAL_LOSE = "cmd_sr_trial_lose";
	public static final String CMD_SR_TRIAL_RESET = "cmd_sr_trial_reset";
	public static final String CMD_SR_TRIAL_START = "cmd_sr_trial_start";
	public static final String CMD_SR_TRIAL_WIN = "cmd_sr_trial_win";

	public static final String CMD_SR_WILD_PETS_GET = "cmd_sr_wild_pets_get";
	/**
	 * The value is "cmd_sr_iap", not "cmd_sr_player_iap", so the constant's name and its value do
	 * not match.
	 */
	public static final String CMD_SR_PLAYER_IAP = "cmd_sr_iap";
	public static final String CMD_SR_PORTAL_CREATE = "cmd_sr_portal_create";

	/**
	 * Preference key used only by setAccountCreated and getAccountCreated.
	 */
	private static final String IS_ACCOUNT_CREATED = "is_account_created";

	/**
	 * Both fields are null until startup builds them, and particles becomes null again after
	 * dispose; the batch is added into the system, so the two fields refer to one linked pair.
	 */
	public ParticleSystem particles;
	public PointSpriteParticleBatch pointSpriteBatch;

	/**
	 * Protected so that instances come from getInstance, or from a subclass.
	 */
	protected GameFacade() {}

	/**
	 * facade Singleton factory method
	 */
	public static synchronized GameFacade getInstance() {
		// The lazy check runs under the class lock from synchronized, so concurrent first calls
		// still create a single facade. The cast assumes the inherited instance was created by
		// this method.
		if (instance == null) {
			instance = new GameFacade();
		}
		return (GameFacade) instance;
	}

	/**
	 * register mediators and proxies
	 * 
	 * @param game
	 */
	public void startup(BelreNoGame game) {
		Trace.debug(this, "startup()");

		// The batch is added to the system so that particles rendered through the system go
		// through this point-sprite batch.
		particles = new ParticleSystem();
		pointSpriteBatch = new PointSpriteParticleBatch();
		particles.add(pointSpriteBatch);

		// Each registration maps a name to a widget class for the inflater. The name need not
		// match the class: "PetStatsEditor" builds PetStatsWidget and "Book" builds BookWidget.
		WidgetInflater in = WidgetInflater.getInstance();
		in.registerWidget("ChatWidget", ChatWidget.class);
		in.registerWidget("ResourcesWidget", ResourcesWidget.class);
		in.registerWidget("UserStatsWidget", UserStatsWidget.class);

		in.registerWidget("PetStatsEditor", PetStatsWidget.class);
		in.registerWidget("Book", BookWidget.class);
		in.registerWidget("Rays", RaysWidget.class);
		in.registerWidget("QuestPane", QuestPaneWidget.class);
		in.registerWidget("NumberPicker", NumberPickerWidget.class);
		in.registerWidget("Building", BuildingWidget.class);
		in.registerWidget("PlatformBind", PlatformBindWidget.class);

		// model
		registerProxy(new AssetsProxy());
		// Proxies are registered before any mediator, so every model object already exists when
		// the view side is registered.
		registerProxy(new GameProxy());
		registerProxy(new SoundProxy());
		registerProxy(new SettingsProxy());

		registerProxy(new ApiProxy());
		registerProxy(new PlayerProxy());
		// PlatformProxy and IapProxy both receive the game's platformServices, so they share one
		// platform handle.
		registerProxy(new PlatformProxy(game.platformServices));
		registerProxy(new MapProxy());
		registerProxy(new DungeonProxy());
		registerProxy(new RegionProxy());
		registerProxy(new BossProxy());
		registerProxy(new ChatProxy());
		registerProxy(new ShopProxy());
		registerProxy(new BuildProxy(true));
		registerProxy(new BazaarProxy());
		registerProxy(new IapProxy(game.platformServices));

		// view
		registerMediator(new RootMediator(game));
		registerMediator(new ResourcesMediator());
		registerMediator(new UserStatsMediator());

		registerMediator(new PlatformMediator());
		
		// Runs last, once every proxy and mediator is registered.
		game.showLoadingScreen();
	}

	/**
	 * Releases static resources held by the map marker classes and WidgetAward; resume only logs,
	 * so nothing here rebuilds them.
	 */
	public void pause() {
		Trace.debug(this, "pause()");
		PetMarker.dispose();
		BossMarker.dispose();
		PortalMarker.dispose();
		TraderMarker.dispose();
		DungeonMarker.dispose();
		WidgetAward.dispose();
		RegionMarker.dispose();
	}

	public void resume() {
		Trace.debug(this, "resume()");
	}

	public void setAccountCreated() {
		// Preferences are named by this class's canonical name, and flush writes the flag to
		// storage immediately instead of waiting.
		Gdx.app.getPreferences(getClass().getCanonicalName()).putBoolean(IS_ACCOUNT_CREATED, true).flush();
	}

	public boolean getAccountCreated() {
		// Returns false when the flag has never been written, for example on a first install.
		return Gdx.app.getPreferences(getClass().getCanonicalName()).getBoolean(IS_ACCOUNT_CREATED, false);
	}

	public static String HHMMdelta(int sec) {
		int h = sec / 3600;
		int m = (sec / 60) - h * 60;
		return WidgetInflater.getInstance().formatString("@s:hour_min", h, m);
	}

	/**
	 * Splits seconds into days, hours and minutes and drops the seconds. Example: 93784 s gives h
	 * = 26, d = 1, dayHours = 24, then h = 2 and m = 1563 - 120 - 1440 = 3. Anything under one day is
	 * handed to HHMMdelta instead.
	 */
	public static String DDHHMMdelta(int sec) {
		int h = sec / 3600;
		int d = h / 24;
		int dayHours = d * 24;
		h -= dayHours;
		int m = (sec / 60) - h * 60 - dayHours * 60;
		// d is 0 for any input under 86400 s, and also for negative input because integer division
		// truncates toward zero, so those cases take the hour and minute format.
		return d < 1 ?
				HHMMdelta(sec) : WidgetInflater.getInstance().formatString("@s:day_hour_min", d, h, m);
	}

	/**
	 * Filled by initializeFacade; getBasicString dereferences it, so it must not be called before
	 * that has run.
	 */
	private JsonValue basicStringsJSON;

	public String getBasicString(String key, String defValue) {
		// When the table has no entry for key, the key itself is returned, which keeps a missing
		// string visible on screen instead of blank.
		return basicStringsJSON.has(key) ? basicStringsJSON.get(key).getString(defValue, key) : key;
	}

	@Override
	public void dispose() {
		Trace.debug(this, "dispose()");
		// Base-class teardown runs first. Afterwards particles is null, so a second dispose call
		// would fail at removeAll.
		super.dispose();
		particles.removeAll();
		particles = null;

		// Disposes the shared widget inflater that startup filled with widget registrations.
		WidgetInflater.getInstance().dispose();
	}

	@Override
	protected void initializeFacade() {
		Trace.debug(this, "initializeFacade()");

		// Base initialization runs before the strings are loaded.
		super.initializeFacade();

		// The file is read from internal packaged assets. If the file is missing or malformed, the
		// parse throws, and basicStringsJSON stays unset.
		FileHandle jsonFile = Gdx.files.internal(BASIC_STRINGS_PATH);
		JsonReader jsonReader = new JsonReader();
		basicStringsJSON = jsonReader.parse(jsonFile);
	}

}
