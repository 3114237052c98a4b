/*
 * Builds and sends requests to the game server's API: each public wrapper puts its arguments into
 * a new string-to-string map under fixed key names and hands it, with one API method name, to
 * sendRequest. sendRequest picks the timeout (the short default unless a caller passes another)
 * and looks up in responseMap the notification name paired with that method. It then passes
 * method, parameters, timeout, notification name and the caller's ResponseListener together to
 * ApiRequest.run. Numbers and booleans are turned into text first, and squads and id lists are
 * joined into comma-separated strings. responseMap is filled once in the constructor and only read
 * afterwards.
 */
package com.belreno.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.belreno.map.util.GeoLocation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.drataro.mvc.patterns.proxy.Proxy;

/**
 * Each wrapper builds its own fresh parameter map and returns nothing, so calls share no mutable
 * state except responseMap, which nothing in the class writes after construction; the outcome of a
 * call reaches the caller only through the ResponseListener it passed in.
 */
public class ApiProxy extends Proxy {

    // доступные методы API
    private static final String APP_INIT = "app_init";
    private static final String APP_STRINGS = "app_strings";
    private static final String BOSS_LIST = "boss_list";
    private static final String BOSS_ATTACK = "boss_attack";
    private static final String BOSS_COMPLETE = "boss_complete";
    private static final String PET_LIST_WILD = "pet_list_wild";
    private static final String PET_SPAWN = "pet_spawn";
    private static final String PET_SUMMON = "pet_summon";
    private static final String PET_UPGRADE = "pet_upgrade";
    private static final String PLAYER_AVATAR = "player_avatar";
    private static final String PLAYER_GUEST = "player_guest";
    private static final String PLAYER_INFO = "player_info";
    private static final String PVP_FIND = "pvp_find";
    private static final String PLAYER_LOGIN = "player_login";
    private static final String PLAYER_NEW_PET = "player_new_pet";
    private static final String PLAYER_REGISTER = "player_register";
    private static final String PLAYER_BUY_RESOURCES = "player_buy_resources";
    private static final String PLAYER_GET_PETS = "player_get_pets";
    private static final String PLAYER_SEND_LOCATION = "player_send_location";
    private static final String PLAYER_SEND_DEVICE_TOKEN = "player_send_device_token";
    private static final String PLAYER_SET_PVP_SQUAD = "player_set_pvp_squad";
    private static final String PLAYER_GET_QUESTS = "player_get_quests";
    private static final String PLAYER_PRODUCE = "player_produce";
    private static final String PLAYER_NICK = "player_nick";
    private static final String PLAYER_PLATFORM = "player_platform";
    private static final String PLAYER_TOP = "player_top";
    private static final String PLAYER_IAP = "player_iap";
    private static final String PORTAL_CREATE = "portal_create";
    private static final String PORTAL_LIST = "portal_list";
    private static final String CHAT_SEND = "chat_send";
    private static final String CHAT_LIST = "chat_list";
    private static final String BATTLE_INFO = "battle_info";
    private static final String BATTLE_START = "battle_start";
    private static final String BATTLE_WIN = "battle_win";
    private static final String BATTLE_LOSE = "battle_lose";
    private static final String BATTLE_ITEM = "battle_item";
    private static final String PVP_GET_JOURNAL = "pvp_get_journal";
    private static final String PVP_START = "pvp_start";
    private static final String PVP_WIN = "pvp_win";
    private static final String PVP_LOSE = "pvp_lose";
    private static final String RUNE_COMBINE = "rune_combine";
    private static final String RUNE_ASSIGN = "rune_assign";
    private static final String RUNE_UNASSIGN = "rune_unassign";
    private static final String RUNE_SWAP = "rune_swap";
    private static final String DUNGEON_LIST = "dungeon_list";
    private static final String DUNGEON_ATTACK = "dungeon_attack";
    private static final String DUNGEON_WIN = "dungeon_win";
    private static final String DUNGEON_LOSE = "dungeon_lose";
    private static final String INBOX_READ = "inbox_read";
    private static final String INBOX_CONSUME = "inbox_consume";
    private static final String QUEST_UPDATE = "quest_update";
    private static final String QUEST_COMPLETE = "quest_complete";
    private static final String QUEST_BATTLE = "quest_battle";
    private static final String QUEST_BATTLE_INFO = "quest_battle_info";
    private static final String TRIAL_INFO = "trial_info";
    private static final String TRIAL_START = "trial_start";
    private static final String TRIAL_RESET = "trial_reset";
    private static final String TRIAL_ATTACK = "trial_attack";
    private static final String TRIAL_WIN = "trial_win";
    private static final String TRIAL_LOSE = "trial_lose";
    private static final String LOOT_LIST = "loot_list";
    private static final String LOOT_APPLY = "loot_apply";
    private static final String LOOT_APPLY2 = "loot_apply2";
    private static final String LOOT_USE = "loot_use";
    private static final String LOT_BUY = "lot_buy";
    private static final String LOT_CREATE = "lot_create";
    private static final String LOT_LIST = "lot_list";
    private static final String LOT_PLAYER = "lot_player";
    private static final String LOT_REMOVE = "lot_remove";
    private static final String LOT_SEARCH = "lot_search";
    private static final String SHOP_INFO = "shop_info";
    private static final String SHOP_LIST = "shop_list";
    private static final String SHOP_BUY = "shop_buy";
    private static final String SHOP_SELL = "shop_sell";
    private static final String SHOP_RESET = "shop_reset";
    private static final String TRADER_LIST = "trader_list";
    private static final String REGION_BUILD = "region_build";
    private static final String REGION_LIST = "region_list";
    private static final String BUILDING_LIST = "building_list";
    private static final String BUILDING_PLAYER = "building_player";
    private static final String BUILDING_REPAIR = "building_repair";
    private static final String BUILDING_UPGRADE = "building_upgrade";
    private static final String BUILDING_COLLECT = "building_collect";
    private static final String BUILDING_PET = "building_pet";
    private static final String BUILDING_UNPET = "building_unpet";
    private static final String BUILDING_ATTACK = "building_attack";
    private static final String ERROR_SEND = "error_send";
    /**
     * Unlike the method-name constants above, ERROR is public and has no entry in responseMap.
     */
    public static final String ERROR = "error";

    // доступные методы внутренних нотификаций
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String FATAL = "fatal";

    // доступные поля ответа сервера
    public static final String RESPONSE_CODE = "code";
    public static final String RESPONSE_MESSAGE = "message";
    public static final String RESPONSE_METHOD = "method";
    public static final String RESPONSE_RESPONSE = "response";
    public static final String RESPONSE_RESULT = "result";
    public static final String RESPONSE_VERSION = "server_version";

    /**
     * Shared by the pack helpers and by every Array.toString call below, so every list-valued
     * parameter uses the same separator, and changing it changes the format of all of them at
     * once.
     */
    private static final String ARRAY_DELIMITER = ",";

    /**
     * Name handed to the Proxy super constructor.
     */
    public static final String NAME = "ApiProxy";

    private JsonReader jsonReader = new JsonReader();

    // пары [метода API, нотификации при успешной обработке этого метода]
    private Map<String, String> responseMap = new HashMap<String, String>();

    /**
     * Fills responseMap with one entry per request method, keyed by the method constant and valued
     * with the notification name that sendRequest forwards to ApiRequest.run. A method string with
     * no entry here, ERROR_SEND for example, reaches ApiRequest.run with a null notification name,
     * because HashMap.get returns null for a missing key. Adding a new API method therefore needs
     * both a constant and a line here.
     */
    public ApiProxy() {
        super(NAME);
        responseMap.put(APP_INIT, "cmd_sr_app_init");
        responseMap.put(APP_STRINGS, "cmd_sr_app_strings");
        responseMap.put(BOSS_LIST, "cmd_sr_boss_list");
        responseMap.put(BOSS_ATTACK, "cmd_sr_boss_attack");
        responseMap.put(BOSS_COMPLETE, "cmd_sr_boss_complete");
        responseMap.put(PET_SPAWN, "cmd_sr_pet_spawn");
        responseMap.put(PET_SUMMON, "cmd_sr_pet_summon");
        responseMap.put(PET_UPGRADE, "cmd_sr_pet_upgrade");
        responseMap.put(PLAYER_AVATAR, "cmd_sr_player_avatar");
        responseMap.put(PLAYER_GUEST, "cmd_sr_player_guest");
        responseMap.put(PLAYER_INFO, "cmd_sr_player_info");
        responseMap.put(PVP_FIND, "cmd_sr_pvp_find");
        responseMap.put(PLAYER_LOGIN, "cmd_sr_player_login");
        responseMap.put(PLAYER_NEW_PET, "cmd_sr_player_new_pet");
        responseMap.put(PLAYER_REGISTER, "cmd_sr_player_register");
        responseMap.put(PLAYER_BUY_RESOURCES, "cmd_sr_player_buy_resources");
        responseMap.put(PLAYER_GET_PETS, "cmd_sr_player_get_pets");
        responseMap.put(PLAYER_SEND_LOCATION, "cmd_sr_player_send_location");
        responseMap.put(PLAYER_SEND_DEVICE_TOKEN, "cmd_sr_player_send_device_token");
        responseMap.put(PLAYER_SET_PVP_SQUAD, "cmd_sr_player_set_pvp_squad");
        responseMap.put(PLAYER_GET_QUESTS, "cmd_sr_player_get_quests");
        responseMap.put(PLAYER_PRODUCE, "cmd_sr_player_produce");
        responseMap.put(PLAYER_NICK, "cmd_sr_player_nick");
        responseMap.put(PLAYER_PLATFORM, "cmd_sr_player_platform");
        responseMap.put(PLAYER_TOP, "cmd_sr_player_top");
        // Most notification names are cmd_sr_ followed by the method string, but not all:
        // player_iap maps to cmd_sr_iap, and portal_list, pet_list_wild and chat_list below map to
        // cmd_sr_portals_get, cmd_sr_wild_pets_get and cmd_sr_chat_update, so any code reacting to
        // these notifications must use the mapped names, not the method strings.
        responseMap.put(PLAYER_IAP, "cmd_sr_iap");
        responseMap.put(PORTAL_CREATE, "cmd_sr_portal_create");
        responseMap.put(PORTAL_LIST, "cmd_sr_portals_get");
        responseMap.put(PET_LIST_WILD, "cmd_sr_wild_pets_get");
        responseMap.put(CHAT_SEND, "cmd_sr_chat_send");
        responseMap.put(CHAT_LIST, "cmd_sr_chat_update");
        responseMap.put(BATTLE_INFO, "cmd_sr_battle_info");
        responseMap.put(BATTLE_START, "cmd_sr_battle_start");
        responseMap.put(BATTLE_WIN, "cmd_sr_battle_win");
        responseMap.put(BATTLE_LOSE, "cmd_sr_battle_lose");
        responseMap.put(BATTLE_ITEM, "cmd_sr_battle_item");
        responseMap.put(PVP_GET_JOURNAL, "cmd_sr_pvp_get_journal");
        responseMap.put(PVP_START, "cmd_sr_pvp_start");
        responseMap.put(PVP_WIN, "cmd_sr_pvp_win");
        responseMap.put(PVP_LOSE, "cmd_sr_pvp_lose");
        responseMap.put(RUNE_COMBINE, "cmd_sr_rune_combine");
        responseMap.put(RUNE_ASSIGN, "cmd_sr_rune_assign");
        responseMap.put(RUNE_UNASSIGN, "cmd_sr_rune_unassign");
        responseMap.put(RUNE_SWAP, "cmd_sr_rune_swap");
        responseMap.put(DUNGEON_LIST, "cmd_sr_dungeon_list");
        responseMap.put(DUNGEON_ATTACK, "cmd_sr_dungeon_attack");
        responseMap.put(DUNGEON_WIN, "cmd_sr_dungeon_win");
        responseMap.put(DUNGEON_LOSE, "cmd_sr_dungeon_lose");
        responseMap.put(INBOX_READ, "cmd_sr_inbox_read");
        responseMap.put(INBOX_CONSUME, "cmd_sr_inbox_consume");
        responseMap.put(QUEST_UPDATE, "cmd_sr_quest_update");
        responseMap.put(QUEST_COMPLETE, "cmd_sr_quest_complete");
        responseMap.put(QUEST_BATTLE, "cmd_sr_quest_battle");
        responseMap.put(QUEST_BATTLE_INFO, "cmd_sr_quest_battle_info");
        responseMap.put(TRIAL_INFO, "cmd_sr_trial_info");
        responseMap.put(TRIAL_START, "cmd_sr_trial_start");
        responseMap.put(TRIAL_RESET, "cmd_sr_trial_reset");
        responseMap.put(TRIAL_ATTACK, "cmd_sr_trial_attack");
        responseMap.put(TRIAL_WIN, "cmd_sr_trial_win");
        responseMap.put(TRIAL_LOSE, "cmd_sr_trial_lose");
        responseMap.put(LOOT_LIST, "cmd_sr_loot_list");
        responseMap.put(LOOT_APPLY, "cmd_sr_loot_apply");
        responseMap.put(LOOT_APPLY2, "cmd_sr_loot_apply2");
        responseMap.put(LOOT_USE, "cmd_sr_loot_use");
        responseMap.put(LOT_BUY, "cmd_sr_lot_buy");
        responseMap.put(LOT_CREATE, "cmd_sr_lot_create");
        responseMap.put(LOT_LIST, "cmd_sr_lot_list");
        responseMap.put(LOT_PLAYER, "cmd_sr_lot_player");
        responseMap.put(LOT_REMOVE, "cmd_sr_lot_remove");
        responseMap.put(LOT_SEARCH, "cmd_sr_lot_search");
        responseMap.put(SHOP_INFO, "cmd_sr_shop_info");
        responseMap.put(SHOP_LIST, "cmd_sr_shop_list");
        responseMap.put(SHOP_BUY, "cmd_sr_shop_buy");
        responseMap.put(SHOP_SELL, "cmd_sr_shop_sell");
        responseMap.put(SHOP_RESET, "cmd_sr_shop_reset");
        responseMap.put(TRADER_LIST, "cmd_sr_trader_list");
        responseMap.put(REGION_BUILD, "cmd_sr_region_build");
        responseMap.put(REGION_LIST, "cmd_sr_region_list");
        responseMap.put(BUILDING_LIST, "cmd_sr_building_list");
        responseMap.put(BUILDING_PLAYER, "cmd_sr_building_player");
        responseMap.put(BUILDING_REPAIR, "cmd_sr_building_repair");
        responseMap.put(BUILDING_UPGRADE, "cmd_sr_building_upgrade");
        responseMap.put(BUILDING_COLLECT, "cmd_sr_building_collect");
        responseMap.put(BUILDING_PET, "cmd_sr_building_pet");
        responseMap.put(BUILDING_UNPET, "cmd_sr_building_unpet");
        responseMap.put(BUILDING_ATTACK, "cmd_sr_building_attack");
    }

    // внешние методы:

    public void appInit(ResponseListener listener, int version, boolean force) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", String.valueOf(version));
        // The boolean becomes the digit text the API expects rather than Java's "true"/"false":
        // force=true gives force=1, force=false gives force=0.
        params.put("force", String.valueOf(force ? 1 : 0));
        sendRequest(listener, APP_INIT, params);
    }

    /**
     * Same version and force encoding as appInit, plus the locale code under "lang"; localeCode
     * goes into the map untouched, so a null stays null.
     */
    public void appStrings(ResponseListener listener, int version, String localeCode, boolean force) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", String.valueOf(version));
        params.put("lang", localeCode);
        params.put("force", String.valueOf(force ? 1 : 0));
        sendRequest(listener, APP_STRINGS, params);
    }

    /**
     * Coordinates go through String.valueOf(double), so 55.75 becomes "55.75", but magnitudes
     * below 0.001 switch to exponent form, e.g. a longitude of 0.0001 is sent as "1.0E-4"; the
     * same conversion applies to every lat/lng parameter in this class.
     */
    public void bossList(ResponseListener listener, String playerId, double latitude, double longitude) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("lat", String.valueOf(latitude));
        params.put("lng", String.valueOf(longitude));
        sendRequest(listener, BOSS_LIST, params);
    }

    /**
     * The squad is reduced to its pet ids: asArray() gives the member list and pack joins each
     * pet_id with commas, so pets 12 and 40 are sent as squad=12,40.
     */
    public void bossAttack(ResponseListener listener, String playerId, long bossId, PetSquad<PetInfoPlayer> squad) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("boss_id", String.valueOf(bossId));
        params.put("squad", pack(squad.asArray()));
        sendRequest(listener, BOSS_ATTACK, params);
    }

    /**
     * delta is sent as signed decimal text, so -5 arrives as "-5"; no range check is done here.
     */
    public void bossComplete(ResponseListener listener, String playerId, long battleId, int delta) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("battle_id", String.valueOf(battleId));
        params.put("delta", String.valueOf(delta));
        sendRequest(listener, BOSS_COMPLETE, params);
    }

    /**
     * Sends only a position, without a player id; the wild pets are looked up by place alone.
     */
    public void petListWild(ResponseListener listener, double latitude, double longitude) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lat", String.valueOf(latitude));
        params.put("lng", String.valueOf(longitude));
        sendRequest(listener, PET_LIST_WILD, params);
    }

    /**
     * Reads latitude and longitude from the GeoLocation when the map is built, so location must
     * not be null; type, level and stars are passed on as plain integers.
     */
    public void petSpawn(ResponseListener listener, int type, int level, int stars, GeoLocation location) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(type));
        params.put("level", String.valueOf(level));
        params.put("stars", String.valueOf(stars));
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        sendRequest(listener, PET_SPAWN, params);
    }

    /**
     * Summons at the given coordinates for the given player; the coordinates are not checked
     * against any stored position here.
     */
    public void petSummon(ResponseListener listener, String playerId, double lat, double lng) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        sendRequest(listener, PET_SUMMON, params);
    }

    /**
     * count is passed through as text with no bounds check; the server decides what an invalid
     * count means.
     */
    public void petUpgrade(ResponseListener listener, String playerId, long petId, int count) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("pet_id", String.valueOf(petId));
        params.put("count", String.valueOf(count));
        sendRequest(listener, PET_UPGRADE, params);
    }

    /**
     * The id goes under the key "avatar", not "avatar_id"; the server's field names differ from
     * the Java parameter names here.
     */
    public void playerAvatar(ResponseListener listener, String playerId, int avatarId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("avatar", String.valueOf(avatarId));
        sendRequest(listener, PLAYER_AVATAR, params);
    }

    /**
     * Sends no player_id, only a position and the numeric platform code, unlike every player_*
     * wrapper that follows.
     */
    public void playerGuest(ResponseListener listener, double lat, double lng, int platform) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        params.put("platform", String.valueOf(platform));
        sendRequest(listener, PLAYER_GUEST, params);
    }

    /**
     * Only the player id is sent; the reply arrives through the listener and the
     * cmd_sr_player_info notification name.
     */
    public void playerInfo(ResponseListener listener, String playerId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        sendRequest(listener, PLAYER_INFO, params);
    }

    /**
     * Sends the id together with a display name; neither is checked or trimmed before sending.
     */
    public void playerLogin(ResponseListener listener, String playerId, String name) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("name", name);
        sendRequest(listener, PLAYER_LOGIN, params);
    }

    /**
     * The pet type id is sent as an int under "pet_type_id", unlike the pet wrappers that take a
     * long pet_id.
     */
    public void playerNewPet(ResponseListener listener, String playerId, int petTypeId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("pet_type_id", String.valueOf(petTypeId));
        sendRequest(listener, PLAYER_NEW_PET, params);
    }

    /**
     * Registration sends the position with the name; the same name value fills both the "name" and
     * the "nick" keys.
     */
    public void playerRegister(ResponseListener listener, String playerId, double lat, double lng, String name) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        params.put("name", name);
        // The nick is not a separate argument: it is always the name, so both keys are equal until
        // a later playerNick call sends a new one.
        params.put("nick", name);
        sendRequest(listener, PLAYER_REGISTER, params);
    }

    public void playerBuyResources(ResponseListener listener, String playerId, String resourceSku) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        // resourceSku is already a String, but String.valueOf(Object) turns a null sku into the
        // four-letter text "null", whereas the other String parameters in this class go into the
        // map as a real null.
        params.put("resource_sku", String.valueOf(resourceSku));
        sendRequest(listener, PLAYER_BUY_RESOURCES, params);
    }

    public void playerGetPets(ResponseListener listener, String playerId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        // The token is the fixed value -1, sent as the text "-1"; callers have no way to pass
        // another value.
        params.put("token", String.valueOf(-1));
        sendRequest(listener, PLAYER_GET_PETS, params);
    }

    /**
     * The only wrapper that passes its own timeout: it uses LONG_REQUEST_TIMEOUT, while every
     * other request goes through the three-argument sendRequest and gets SMALL_REQUEST_TIMEOUT.
     */
    public void playerSendLocation(ResponseListener listener, String playerId, double lat, double lng) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        sendRequest(listener, PLAYER_SEND_LOCATION, params, BelreNoConfig.LONG_REQUEST_TIMEOUT);
    }

    /**
     * The device token string is sent as given under "device_token", with no encoding applied
     * here.
     */
    public void playerSendDeviceToken(ResponseListener listener, String playerId, String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("device_token", token);
        sendRequest(listener, PLAYER_SEND_DEVICE_TOKEN, params);
    }

    /**
     * Unlike bossAttack, the squad here is already a String and goes out as given, so the caller
     * must have formatted it in the comma-separated form the API reads.
     */
    public void playerSetPvpSquad(ResponseListener listener, String playerId, String squad) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("squad", squad);
        sendRequest(listener, PLAYER_SET_PVP_SQUAD, params);
    }

    public void playerGetQuests(ResponseListener listener, String playerId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        sendRequest(listener, PLAYER_GET_QUESTS, params);
    }

    public void playerProduce(ResponseListener listener, String playerId, int produceId, boolean boost) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("produce_id", String.valueOf(produceId));
        // Same 1/0 encoding as the force flag, written here as string literals instead of through
        // String.valueOf.
        params.put("boost", boost ? "1" : "0");
        sendRequest(listener, PLAYER_PRODUCE, params);
    }

    /**
     * The nick is sent as given; the result comes back under the player_nick notification.
     */
    public void playerNick(ResponseListener listener, String playerId, String nick) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("nick", nick);
        sendRequest(listener, PLAYER_NICK, params);
    }

    /**
     * Ties the player to an external platform id and name; both strings are forwarded without
     * conversion.
     */
    public void playerPlatform(ResponseListener listener, String playerId, String platformId, String name) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("platform_id", platformId);
        params.put("name", name);
        sendRequest(listener, PLAYER_PLATFORM, params);
    }

    /**
     * filter is free text forwarded as given; this class does not restrict its values.
     */
    public void playerTop(ResponseListener listener, String playerId, String filter) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("filter", filter);
        sendRequest(listener, PLAYER_TOP, params);
    }

    /**
     * The purchase data is forwarded as raw text with its store name and sku; nothing is parsed or
     * checked here.
     */
    public void playerIap(ResponseListener listener, String playerId, String storeName, String sku, String rawData) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("store_name", storeName);
        params.put("sku", sku);
        params.put("raw_data", rawData);
        sendRequest(listener, PLAYER_IAP, params);
    }

    /**
     * Creates a portal at explicit coordinates for the given player.
     */
    public void portalCreate(ResponseListener listener, String playerId, double lat, double lng) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        sendRequest(listener, PORTAL_CREATE, params);
    }

    /**
     * Lists portals around a point; no player id is part of the request.
     */
    public void portalsList(ResponseListener listener, double lat, double lng) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        sendRequest(listener, PORTAL_LIST, params);
    }

    /**
     * Message text goes under "msg" as given, along with the sender's current coordinates taken
     * from location.
     */
    public void chatSend(ResponseListener listener, String playerId, String message, GeoLocation location) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("msg", message);
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        sendRequest(listener, CHAT_SEND, params);
    }

    /**
     * Asks for chat messages around a point: r carries the radius, from the long value from which
     * to read, and the page size is fixed in the next lines.
     */
    public void chatList(ResponseListener listener, long from, GeoLocation location, int radius) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        params.put("r", String.valueOf(radius));
        params.put("from", String.valueOf(from));
        // The page size is always 100; callers cannot change it, so a larger backlog needs further
        // calls with a different from value.
        params.put("count", String.valueOf(100));
        sendRequest(listener, CHAT_LIST, params);
    }

    /**
     * Sends the player's position together with the pet the battle info is about.
     */
    public void battleInfo(ResponseListener listener, String playerId, GeoLocation location, long petId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        params.put("pet_id", String.valueOf(petId));
        sendRequest(listener, BATTLE_INFO, params);
    }

    /**
     * libGDX Array.toString(separator) joins the elements with the delimiter, so squad [12, 40] is
     * sent as "12,40" and an empty array as an empty string; ids come in as Longs directly, so no
     * pack call is needed.
     */
    public void battleStart(ResponseListener listener, String playerId, Array<Long> squad, Array<Long> enemies) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("squad", squad.toString(ARRAY_DELIMITER));
        params.put("enemies", enemies.toString(ARRAY_DELIMITER));
        sendRequest(listener, BATTLE_START, params);
    }

    /**
     * The battle result is reported as two id lists, living and dead squad members, each joined
     * with commas the same way as in battleStart.
     */
    public void battleWin(ResponseListener listener, long battleId, Array<Long> survivors, Array<Long> dead) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("battle_id", String.valueOf(battleId));
        params.put("squad_alive", survivors.toString(ARRAY_DELIMITER));
        params.put("squad_dead", dead.toString(ARRAY_DELIMITER));
        sendRequest(listener, BATTLE_WIN, params);
    }

    /**
     * A loss only needs the battle id; no squad state is sent.
     */
    public void battleLose(ResponseListener listener, long battleId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("battle_id", String.valueOf(battleId));
        sendRequest(listener, BATTLE_LOSE, params);
    }

    /**
     * Attaches a loot id to a battle; the loot id is a String here, while the battle id is a long
     * turned to text.
     */
    public void battleItem(ResponseListener listener, long battleId, String lootId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("battle_id", String.valueOf(battleId));
        params.put("loot_id", lootId);
        sendRequest(listener, BATTLE_ITEM, params);
    }

    /**
     * Shares the pvp_find method with pvpFindByDistance; only the sort key differs ("rating"
     * here), and both replies arrive under the same cmd_sr_pvp_find notification.
     */
    public void pvpFindByRating(ResponseListener listener, String playerId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("sort", "rating");
        sendRequest(listener, PVP_FIND, params);
    }

    /**
     * Same request as pvpFindByRating with sort=distance; a listener cannot tell the two apart by
     * notification name alone.
     */
    public void pvpFindByDistance(ResponseListener listener, String playerId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("sort", "distance");
        sendRequest(listener, PVP_FIND, params);
    }

    /**
     * Fetches the player's PvP journal; only the player id is sent.
     */
    public void pvpGetJournal(ResponseListener listener, String playerId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        sendRequest(listener, PVP_GET_JOURNAL, params);
    }

    /**
     * The enemy is addressed by a String id, the same form as the player id.
     */
    public void pvpStart(ResponseListener listener, String playerId, String enemyId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("enemy_id", enemyId);
        sendRequest(listener, PVP_START, params);
    }

    /**
     * The battle log is sent as free text next to the survivors' ids; unlike battleWin, the dead
     * are not listed.
     */
    public void pvpWin(ResponseListener listener, long pvpId, Array<Long> survivors, String log) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pvp_id", String.valueOf(pvpId));
        params.put("squad_alive", survivors.toString(ARRAY_DELIMITER));
        params.put("log", log);
        sendRequest(listener, PVP_WIN, params);
    }

    /**
     * A loss sends the PvP id and the log only.
     */
    public void pvpLose(ResponseListener listener, long pvpId, String log) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pvp_id", String.valueOf(pvpId));
        params.put("log", log);
        sendRequest(listener, PVP_LOSE, params);
    }

    /**
     * Combines the rune given by its String id; the rune id is not converted.
     */
    public void runeCombine(ResponseListener listener, String playerId, String runeId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("rune_id", runeId);
        sendRequest(listener, RUNE_COMBINE, params);
    }

    /**
     * Places a rune into a numbered slot of a pet; slot is sent as plain integer text and is not
     * range-checked here.
     */
    public void runeAssign(ResponseListener listener, String playerId, long petId, int slot, String runeId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("pet_id", String.valueOf(petId));
        params.put("slot", String.valueOf(slot));
        params.put("rune_id", runeId);
        sendRequest(listener, RUNE_ASSIGN, params);
    }

    /**
     * Clears a slot; no rune id is needed because the slot identifies it.
     */
    public void runeUnAssign(ResponseListener listener, String playerId, long petId, int slot) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("pet_id", String.valueOf(petId));
        params.put("slot", String.valueOf(slot));
        sendRequest(listener, RUNE_UNASSIGN, params);
    }

    /**
     * Swaps the contents of two slots of one pet; equal slot numbers are passed on unchanged.
     */
    public void runeSwap(ResponseListener listener, String playerId, long petId, int slot1, int slot2) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("pet_id", String.valueOf(petId));
        params.put("slot1", String.valueOf(slot1));
        params.put("slot2", String.valueOf(slot2));
        sendRequest(listener, RUNE_SWAP, params);
    }

    /**
     * Lists dungeons around a point for the given player.
     */
    public void dungeonList(ResponseListener listener, String playerId, double latitude, double longitude) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("lat", String.valueOf(latitude));
        params.put("lng", String.valueOf(longitude));
        sendRequest(listener, DUNGEON_LIST, params);
    }

    /**
     * Accepts any array of PetInfo subclasses and sends only their pet_id values via pack, e.g.
     * pets 7 and 9 give squad=7,9; an empty squad gives an empty string.
     */
    public void dungeonAttack(ResponseListener listener, String playerId, long dungeonId, int slot, Array<? extends PetInfo> squad) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("dungeon_id", String.valueOf(dungeonId));
        params.put("slot", String.valueOf(slot));
        params.put("squad", pack(squad));
        sendRequest(listener, DUNGEON_ATTACK, params);
    }

    /**
     * Reports a dungeon win with the same alive/dead id lists as battleWin, plus the dungeon, slot
     * and battle ids that tie the result to the attack.
     */
    public void dungeonWin(ResponseListener listener, String playerId, long dungeonId, int slot, long battleId, Array<Long> squadAlive, Array<Long> squadDead) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("dungeon_id", String.valueOf(dungeonId));
        params.put("slot", String.valueOf(slot));
        params.put("battle_id", String.valueOf(battleId));
        params.put("squad_alive", squadAlive.toString(ARRAY_DELIMITER));
        params.put("squad_dead", squadDead.toString(ARRAY_DELIMITER));
        sendRequest(listener, DUNGEON_WIN, params);
    }

    /**
     * A dungeon loss sends the same identifiers as a win but no squad lists.
     */
    public void dungeonLose(ResponseListener listener, String playerId, long dungeonId, int slot, long battleId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("dungeon_id", String.valueOf(dungeonId));
        params.put("slot", String.valueOf(slot));
        params.put("battle_id", String.valueOf(battleId));
        sendRequest(listener, DUNGEON_LOSE, params);
    }

    /**
     * Although the key is the plural "ids", exactly one id is sent, as plain decimal text.
     */
    public void inboxConsume(ResponseListener listener, String playerId, long id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("ids", String.valueOf(id));
        sendRequest(listener, INBOX_CONSUME, params);
    }

    /**
     * Same single-id-under-"ids" form as inboxConsume, but sent to inbox_read.
     */
    public void inboxRead(ResponseListener listener, String playerId, long id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("ids", String.valueOf(id));
        sendRequest(listener, INBOX_READ, params);
    }

    /**
     * progress is sent as the value given, as integer text; no check against any earlier value is
     * made here.
     */
    public void questUpdate(ResponseListener listener, String playerId, int questId, int progress) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("quest_id", String.valueOf(questId));
        params.put("progress", String.valueOf(progress));
        sendRequest(listener, QUEST_UPDATE, params);
    }

    /**
     * Marks a quest complete by id; only the player and quest ids are sent.
     */
    public void questComplete(ResponseListener listener, String playerId, int questId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("quest_id", String.valueOf(questId));
        sendRequest(listener, QUEST_COMPLETE, params);
    }

    /**
     * The squad is packed to pet ids exactly as in dungeonAttack.
     */
    public void questBattle(ResponseListener listener, String playerId, int questId, Array<? extends PetInfo> squad) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("quest_id", String.valueOf(questId));
        params.put("squad", pack(squad));
        sendRequest(listener, QUEST_BATTLE, params);
    }

    /**
     * Fetches the battle information for a quest; same parameters as questComplete.
     */
    public void questBattleInfo(ResponseListener listener, String playerId, int questId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("quest_id", String.valueOf(questId));
        sendRequest(listener, QUEST_BATTLE_INFO, params);
    }

    /**
     * Trial information for the player; only the player id is sent.
     */
    public void trialInfo(ResponseListener listener, String playerId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        sendRequest(listener, TRIAL_INFO, params);
    }

    /**
     * Starts a trial with the squad packed to pet ids, the same as questBattle.
     */
    public void trialStart(ResponseListener listener, String playerId, Array<? extends PetInfo> squad) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("squad", pack(squad));
        sendRequest(listener, TRIAL_START, params);
    }

    /**
     * Resets the player's trial; only the player id is sent.
     */
    public void trialReset(ResponseListener listener, String playerId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        sendRequest(listener, TRIAL_RESET, params);
    }

    /**
     * No squad or battle id is sent; the request carries only the player id.
     */
    public void trialAttack(ResponseListener listener, String playerId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        sendRequest(listener, TRIAL_ATTACK, params);
    }

    /**
     * Win and loss both report the battle id returned for the trial; only the method name differs.
     */
    public void trialWin(ResponseListener listener, String playerId, long battleId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("battle_id", String.valueOf(battleId));
        sendRequest(listener, TRIAL_WIN, params);
    }

    /**
     * Same parameters as trialWin, sent to trial_lose.
     */
    public void trialLose(ResponseListener listener, String playerId, long battleId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("battle_id", String.valueOf(battleId));
        sendRequest(listener, TRIAL_LOSE, params);
    }

    /**
     * Lists the player's loot; only the player id is sent.
     */
    public void lootList(ResponseListener listener, String playerId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        sendRequest(listener, LOOT_LIST, params);
    }

    /**
     * Uses one loot item by its String id.
     */
    public void lootUse(ResponseListener listener, String playerId, String lootId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("loot_id", lootId);
        sendRequest(listener, LOOT_USE, params);
    }

    /**
     * Buys a lot by its long id; the price is not part of the request.
     */
    public void lotBuy(ResponseListener listener, String playerId, long lotId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("lot_id", String.valueOf(lotId));
        sendRequest(listener, LOT_BUY, params);
    }

    /**
     * All numeric lot settings are sent as plain integer text; the currency goes under "valuta"
     * and none of the values is checked here.
     */
    public void lotCreate(ResponseListener listener, String playerId, String lootId, int price, int duration, int valuta, int count) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("loot_id", lootId);
        params.put("price", String.valueOf(price));
        params.put("duration", String.valueOf(duration));
        params.put("valuta", String.valueOf(valuta));
        params.put("count", String.valueOf(count));
        sendRequest(listener, LOT_CREATE, params);
    }

    /**
     * sort, order and type are free strings forwarded as given, the same three as lotList plus the
     * player id.
     */
    public void lotPlayer(ResponseListener listener, String playerId, String sort, String order, String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("sort", sort);
        params.put("order", order);
        params.put("type", type);
        sendRequest(listener, LOT_PLAYER, params);
    }

    /**
     * Removes a lot by id for the given player.
     */
    public void lotRemove(ResponseListener listener, String playerId, long lotId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("lot_id", String.valueOf(lotId));
        sendRequest(listener, LOT_REMOVE, params);
    }

    /**
     * A text search with a language code and no player id; the query goes under the key "text".
     */
    public void lotSearch(ResponseListener listener, String query, String lang) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("text", query);
        params.put("lang", lang);
        sendRequest(listener, LOT_SEARCH, params);
    }

    /**
     * Same sort, order and type strings as lotPlayer, but without the player id.
     */
    public void lotList(ResponseListener listener, String sort, String order, String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sort", sort);
        params.put("order", order);
        params.put("type", type);
        sendRequest(listener, LOT_LIST, params);
    }

    /**
     * Applies a loot item to one concrete pet, addressed by its long pet_id; the orb id goes under
     * the key "loot_id".
     */
    public void lootApply2(ResponseListener listener, String playerId, long petId, String orbId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("pet_id", String.valueOf(petId));
        params.put("loot_id", orbId);
        sendRequest(listener, LOOT_APPLY2, params);
    }

    /**
     * Unlike lootApply2, the target is a pet type given by int pet_type_id, not one pet; the orb
     * id again goes under "loot_id".
     */
    public void lootApply(ResponseListener listener, String playerId, int petTypeId, String orbId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("pet_type_id", String.valueOf(petTypeId));
        params.put("loot_id", orbId);
        sendRequest(listener, LOOT_APPLY, params);
    }

    /**
     * Reads the state of one shop for the player.
     */
    public void shopInfo(ResponseListener listener, String playerId, int shopId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("shop_id", String.valueOf(shopId));
        sendRequest(listener, SHOP_INFO, params);
    }

    /**
     * Buys one offer from a shop; both ids are ints sent as text.
     */
    public void shopBuy(ResponseListener listener, String playerId, int shopId, int offerId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("shop_id", String.valueOf(shopId));
        params.put("offer_id", String.valueOf(offerId));
        sendRequest(listener, SHOP_BUY, params);
    }

    /**
     * Sells count units against a wish id in the given shop; count is not checked here.
     */
    public void shopSell(ResponseListener listener, String playerId, int shopId, int wishId, int count) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("shop_id", String.valueOf(shopId));
        params.put("wish_id", String.valueOf(wishId));
        params.put("count", String.valueOf(count));
        sendRequest(listener, SHOP_SELL, params);
    }

    /**
     * Resets a shop's state for the player.
     */
    public void shopReset(ResponseListener listener, String playerId, int shopId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("shop_id", String.valueOf(shopId));
        sendRequest(listener, SHOP_RESET, params);
    }

    /**
     * Lists traders around a point; no player id is sent.
     */
    public void traderList(ResponseListener listener, double lat, double lng) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        sendRequest(listener, TRADER_LIST, params);
    }

    /**
     * The region is addressed by integer cells lat_n and lng_n rather than by coordinates, and
     * "bid" here carries the building type string, while the building_* requests use the same key
     * for a long building id.
     */
    public void regionBuild(ResponseListener listener, String playerId, int latN, int lngN, String buildingType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("lat_n", String.valueOf(latN));
        params.put("lng_n", String.valueOf(lngN));
        params.put("bid", buildingType);
        sendRequest(listener, REGION_BUILD, params);
    }

    /**
     * Lists regions around a point given as real coordinates.
     */
    public void regionList(ResponseListener listener, double lat, double lng) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        sendRequest(listener, REGION_LIST, params);
    }

    /**
     * Sends an empty parameter map; the request carries only the method name.
     */
    public void buildingList(ResponseListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        sendRequest(listener, BUILDING_LIST, params);
    }

    /**
     * Lists the buildings of one player.
     */
    public void buildingPlayer(ResponseListener listener, String playerId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        sendRequest(listener, BUILDING_PLAYER, params);
    }

    /**
     * Repair, upgrade and collect share one form: the player id and the building's long id under
     * "bid".
     */
    public void buildingRepair(ResponseListener listener, String playerId, long bid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("bid", String.valueOf(bid));
        sendRequest(listener, BUILDING_REPAIR, params);
    }

    /**
     * Same parameters as buildingRepair, sent to building_upgrade.
     */
    public void buildingUpgrade(ResponseListener listener, String playerId, long bid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("bid", String.valueOf(bid));
        sendRequest(listener, BUILDING_UPGRADE, params);
    }

    /**
     * Same parameters as buildingRepair, sent to building_collect.
     */
    public void buildingCollect(ResponseListener listener, String playerId, long bid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("bid", String.valueOf(bid));
        sendRequest(listener, BUILDING_COLLECT, params);
    }

    /**
     * Assigns a pet to a building; building and pet ids are both longs sent as text.
     */
    public void buildingPet(ResponseListener listener, String playerId, long bid, long petId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("bid", String.valueOf(bid));
        params.put("pet_id", String.valueOf(petId));
        sendRequest(listener, BUILDING_PET, params);
    }

    /**
     * Same parameters as buildingPet, sent to building_unpet to remove that pet.
     */
    public void buildingUnPet(ResponseListener listener, String playerId, long bid, long petId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("bid", String.valueOf(bid));
        params.put("pet_id", String.valueOf(petId));
        sendRequest(listener, BUILDING_UNPET, params);
    }

    /**
     * Combines the bossAttack squad packing with the integer region cells used by regionBuild.
     */
    public void buildingAttack(ResponseListener listener, String playerId, PetSquad<PetInfoPlayer> squad, int latN, int lngN) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("player_id", playerId);
        params.put("squad", pack(squad.asArray()));
        params.put("lat_n", String.valueOf(latN));
        params.put("lng_n", String.valueOf(lngN));
        sendRequest(listener, BUILDING_ATTACK, params);
    }

    // внутренние методы

    /**
     * Отправка запроса к серверу API со стандартным таймаутом
     *
     * @param responseListener слушатель ответа
     * @param method           метод API
     * @param params           параметры запроса
     */
    public void sendRequest(ResponseListener responseListener, String method, Map<String, String> params) {
        // Every wrapper but playerSendLocation reaches ApiRequest.run through here, so changing
        // SMALL_REQUEST_TIMEOUT changes the timeout of all those requests at once.
        sendRequest(responseListener, method, params, BelreNoConfig.SMALL_REQUEST_TIMEOUT);
    }

    /**
     * Отправка запроса к серверу API
     *
     * @param responseListener слушатель ответа
     * @param method           метод API
     * @param params           параметры запроса
     * @param timeout          таймаут запроса
     */
    public void sendRequest(ResponseListener responseListener, String method, Map<String, String> params, int timeout) {
        // The notification name is looked up at send time, so a method string missing from
        // responseMap is still sent, only with a null notification name; params is passed on as
        // built by the caller.
        ApiRequest.run(method, params, timeout, responseMap.get(method), responseListener);
    }

    // сборка строки вида 1,2,3 из id питомцев
    private String pack(Array<? extends PetInfo> petIds) {
        // Appends each pet's pet_id followed by a comma, then drops the last character; pets 3 and
        // 8 give "3,8," and then "3,8".
        StringBuilder result = new StringBuilder();
        for (PetInfo p : petIds) {
            result.append(p.pet_id);
            result.append(ARRAY_DELIMITER);
        }
        // Math.max keeps the length at zero for an empty array, where result is empty and
        // length()-1 would be -1, which setLength rejects with an exception.
        result.setLength(Math.max(0, result.length() - 1));
        return result.toString();
    }

    // сходный метод для сборки массивов просто id
    private String packIds(Collection<Long> ids) {
        // Same append-then-trim scheme as pack, for plain ids in any Collection; ids 5, 6 give
        // "5,6" and an empty collection gives "".
        StringBuilder result = new StringBuilder();
        for (Long i : ids) {
            result.append(i);
            result.append(ARRAY_DELIMITER);
        }
        // The trim drops exactly one character, which works because the delimiter is one character
        // long; a longer ARRAY_DELIMITER would leave part of it behind here and in the other two
        // helpers.
        result.setLength(Math.max(0, result.length() - 1));
        return result.toString();
    }

    // сходный метод для сборки массивов id типов питомцев
    private String packTypes(Array<? extends PetInfo> petInfos) {
        // Same scheme again, but takes pet_type_id instead of pet_id, so two pets of one type give
        // a repeated value such as "4,4".
        StringBuilder result = new StringBuilder();
        for (PetInfo p : petInfos) {
            result.append(p.pet_type_id);
            result.append(ARRAY_DELIMITER);
        }
        result.setLength(Math.max(0, result.length() - 1));
        return result.toString();
    }

    // дополнительные методы отправки нотификаций из дочерних потоков

    private void sendNotificationToMainThread(final String notification) {
        // Shortest form: sends the notification with neither body nor type.
        sendNotificationToMainThread(notification, null);
    }

    private void sendNotificationToMainThread(final String notification, final Object body) {
        // Adds a body and fills the type with null.
        sendNotificationToMainThread(notification, body, null);
    }

    private void sendNotificationToMainThread(final String notification, final Object body, final String type) {
        // libGDX postRunnable queues the Runnable to run on the application's main thread, so a
        // caller on a worker thread gets sendNotification invoked there instead of on its own
        // thread; the final parameters are what lets the anonymous Runnable capture them.
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                // Runs later on the main thread, not at the moment of the postRunnable call, so
                // code right after a sendNotificationToMainThread call cannot rely on the
                // notification having been handled.
                sendNotification(notification, body, type);
            }
        });
    }

    /**
     * Only success must be implemented; fail and offline have empty default bodies, so a listener
     * that overrides neither ignores server refusals and network failures without any sign.
     */
    public static abstract class ResponseListener {

        /**
         * Запрос выполнен успешно в соответствии протоколу API
         *
         * @param response ответный json
         */
        public abstract void success(JsonValue response);

        /**
         * Запрос выполнен, но сервер вернул отказ в соответствии протоколу API
         *
         * @param response ответный json
         */
        public void fail(JsonValue response) {

        }

        /**
         * Запрос к серверу API не выполнен из-за проблем с сетью
         */
        public void offline() {
        }
    }

    // коды ошибок, возвращаемые сервером
    public static class Codes {
        // общие проблемы
        public static final int IMPOSSIBLE = -1;
        /**
         * Every code value below is distinct, from -1 through 17, so one switch can cover both
         * groups; the grouping is by meaning, not by numeric order.
         */
        public static final int NOT_EXISTS = 1;
        public static final int ALREADY_EXISTS = 2;
        public static final int WRONG_STATE = 3;
        public static final int WRONG_PARAM = 4;
        /**
         * WRONG_SIZE and WRONG_FORMAT belong to the general group even though their values, 16 and
         * 17, come after the highest resource code, NO_WOOD at 15.
         */
        public static final int WRONG_SIZE = 16;
        public static final int WRONG_FORMAT = 17;

        // нехватка ресурсов и прочие ограничения
        public static final int NO_ENERGY = 5;
        public static final int NO_GOLD = 6;
        public static final int NO_CRYSTALS = 7;
        public static final int NO_PETS = 8;
        public static final int NO_SQUAD = 9;
        public static final int OVERFULL = 10;
        public static final int TOO_FAR = 11;
        public static final int IAP_FRAUD = 12;
        public static final int NO_ITEMS = 13;
        public static final int NO_STONE = 14;
        public static final int NO_WOOD = 15;

    }

}
