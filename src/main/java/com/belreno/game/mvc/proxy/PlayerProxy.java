/*
 * Holds the signed-in player's profile, resources, inbox and pet squads, and sends player actions
 * to ApiProxy. Server replies carrying a "player" object go through setData. setData copies the
 * fields, refreshes pets through PlayerPetsProxy, then rebuilds the squads, inbox and pet limits,
 * stamps the update time, can cache the JSON in Preferences, and fires EV_UPDATE. The guest,
 * platform, login and register paths also add player_id as a default request parameter and fire
 * EV_LOGIN. onRegister must run before anything that touches prefs, because it creates the
 * Preferences and registers the inventory and pets sub-proxies.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.TimeUtils;
import com.belreno.api.ApiProxy;
import com.belreno.api.ApiRequest;
import com.belreno.game.mvc.vo.InboxMessageDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetProduce;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.belreno.game.mvc.vo.pet.PetType;
import com.belreno.map.util.GeoLocation;
import com.drataro.utils.Trace;

import java.util.HashMap;

import com.drataro.mvc.patterns.proxy.Proxy;

/**
 * User data and pets.
 */

public class PlayerProxy extends Proxy {

    /**
     * Key under which other proxies fetch this one through facade.retrieveProxy; PveProxy looks it
     * up this way to read the player id and battle radius.
     */
    public static final String NAME = "PlayerProxy";
    public static final String EV_PRODUCE = "PlayerProxyProduce";
    public static final String EV_UPDATE = "PlayerProxyUpdate";
    public static final String EV_LOGIN = "PlayerProxyLogin";
    public static final String EV_INBOX = "PlayerProxyInbox";
    public static final String EV_BATTLE_AUTO = "PlayerProxyBattleAuto";

    /**
     * Keys inside the Preferences opened in onRegister: the cached player JSON, the auto-battle
     * flag, and the space-separated PvE squad.
     */
    private static final String PLAYER_PREFS = "player";
    private static final String BATTLE_AUTO_PREFS = "battle_auto";
    private static final String SQUAD_PREFS = "squad";

    /**
     * The avatar index points into this array, and every setter clamps it to 0..length-1, which is
     * 0..1 with two entries.
     */
    private static final String[] AVATARS = {"avatar_man", "avatar_woman"};

    public String id;
    public String nick;
    public String name;
    public boolean isGuest;
    public int gold;
    public int crystals;
    public int stone;
    public int wood;
    public int level;
    public int clanId;
    public int curr_vip_points;
    public int next_vip_points;
    public int vipLevel;
    public int progress = 0;
    /**
     * Both counts are replaced by the server on each setData; inboxRead lowers unreadInbox locally
     * between updates.
     */
    public int totalInbox = 0;
    public int unreadInbox = 0;
    public boolean hasTrial = false;
    public Array<InboxMessageDescriptor> inbox = new Array<InboxMessageDescriptor>();
    public boolean isNew;
    public int rating;
    public int energy;
    public int maxEnergy;
    public int battle_radius;
    public int battle_radius_level;
    /**
     * Seconds remaining as of the last setData; read it through getBattleRadiusDuration, which
     * subtracts the time elapsed since then.
     */
    private int battle_radius_duration;
    /**
     * Filled by updatePetLimits on every setData, with 1 for any family the server omits.
     */
    public HashMap<PetType.ePetFamily, Integer> petLimits = new HashMap<PetType.ePetFamily, Integer>();
    /**
     * The server's "distance" multiplied by 1000 and truncated to an int in setData.
     */
    public int distance = 0;

    /**
     * The PvE squad is restored from prefs once, by loadPveSquad; the PvP squad is rebuilt from
     * the server's pvp_squad string.
     */
    private PetSquad<PetInfoPlayer> pveSquad;
    private PetSquad<PetInfoPlayer> pvpSquad;
    private boolean autoBattle = false;
    public Preferences prefs;
    private PlayerPetsProxy petsProxy;
    private InventoryProxy inventory;
    private int avatar;
    /**
     * Epoch seconds of the last setData, the reference point for getBattleRadiusDuration.
     */
    private long lastUpdateTimeSec = 0;
    /**
     * Set after the first successful loadPveSquad, so later setData calls do not append the saved
     * pets to the squad again.
     */
    private boolean pveSquadLoaded = false;
    /**
     * Sum of the ids of the messages currently in inbox; updateInbox compares against it to skip
     * rebuilding.
     */
    private long inboxHash = 0;

    /**
     * Both squads notify through "cmd_squade_change" when they change; the sub-proxies are only
     * created here and are registered with the facade in onRegister.
     */
    public PlayerProxy() {
        super(NAME);
        pveSquad = new PetSquad<PetInfoPlayer>();
        pveSquad.setNotifyChanges("cmd_squade_change");
        pvpSquad = new PetSquad<PetInfoPlayer>();
        pvpSquad.setNotifyChanges("cmd_squade_change");

        inventory = new InventoryProxy();
        petsProxy = new PlayerPetsProxy();
    }

    public static String getAvatar(int id) {

        // Clamps out-of-range ids, so -3 gives "avatar_man" and 5 gives "avatar_woman".
        id = Math.max(0, Math.min(AVATARS.length - 1, id));
        return AVATARS[id];
    }

    public boolean isDeveloper() {
        // True only when running as a desktop application, whatever the player data says.
        return Gdx.app.getType().equals(Application.ApplicationType.Desktop);
    }

    public int getBattleRadiusDuration() {
        // Example: duration 600 at a setData stamped 1000 s, read at 1120 s, gives 480; nothing
        // clamps the result, so after expiry it goes below zero.
        return battle_radius_duration - (int) (TimeUtils.millis() / 1000 - lastUpdateTimeSec);
    }

    public String getAvatar() {

        // No clamp here; the index is kept in range by setData and starts at 0.
        return AVATARS[avatar];
    }

    public void setAvatar(int id) {

        // Only asks the server for the change; the avatar field itself is updated later, when a
        // setData carries the new value.
        id = Math.max(0, Math.min(AVATARS.length - 1, id));
        if (id == avatar) {
            return;
        }
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        api.playerAvatar(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue result) {
            }
        }, this.id, id);
    }

    public void nextAvatar() {

        int count = AVATARS.length;
        // Wraps forward, so with two avatars index 1 goes back to 0.
        if (avatar + 1 == count) {
            setAvatar(0);
        } else {
            setAvatar(avatar + 1);
        }
    }

    public void prevAvatar() {

        int count = AVATARS.length;
        // Wraps backward, so index 0 goes to the last avatar, 1.
        if (avatar == 0) {
            setAvatar(count - 1);
        } else {
            setAvatar(avatar - 1);
        }
    }

    public void guest() {

        // Guest sign-up sends the device location and platform ID; unlike login, going offline
        // shows the network dialog without trying the local cache.
        final PlatformProxy platform = (PlatformProxy) facade.retrieveProxy("PlatformProxy");
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        GeoLocation loc = platform.getLocation();
        api.playerGuest(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue result) {
                setData(result.get("player"));
                ApiRequest.addDefaultParam("player_id", id);
                sendNotification(EV_LOGIN);
            }

            @Override
            public void offline() {
                sendNotification("cmd_dlg_notify", "@s:network_required");
            }
        }, loc.getLatitude(), loc.getLongitude(), platform.getPlatformID());
    }

    public void platform() {

        final PlatformProxy platform = (PlatformProxy) facade.retrieveProxy("PlatformProxy");
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        // Links the current player id to the platform account and nickname.
        api.playerPlatform(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue result) {
                // Pets and every stored preference are cleared before setData runs, so setData's
                // save writes fresh player JSON into the emptied prefs. The saved squad and the
                // auto-battle flag from the earlier account go with the clear.
                petsProxy.clear();
                prefs.clear();
                setData(result.get("player"));
                ApiRequest.addDefaultParam("player_id", id);
                sendNotification(EV_LOGIN);
            }

            @Override
            public void offline() {
                sendNotification("cmd_dlg_notify", "@s:network_required");
            }
        }, this.id, platform.getPlatformPlayerId(), platform.getPlatformPlayerNick());
    }

    public void login() {

        final PlatformProxy platform = (PlatformProxy) facade.retrieveProxy("PlatformProxy");
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        // Going offline falls back to load(), and EV_LOGIN fires only if a cached player was found
        // and parsed.
        api.playerLogin(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue result) {
                setData(result.get("player"));
                ApiRequest.addDefaultParam("player_id", id);
                sendNotification(EV_LOGIN);
            }

            @Override
            public void fail(JsonValue result) {
                // Runs the listener's default failure handling first, then notifies
                // "cmd_sr_error".
                super.fail(result);
                facade.sendNotification("cmd_sr_error");
            }

            @Override
            public void offline() {
                if (load()) {
                    sendNotification(EV_LOGIN);
                } else {
                    sendNotification("cmd_dlg_notify", "@s:network_required");
                }
            }
        }, this.id, platform.getPlatformPlayerNick());
    }

    public void info() {
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        // The server reply is not applied to any field here.
        api.playerInfo(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue result) {
            }
        }, this.id);
    }

    public void newPet(int typeId) {
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        api.playerNewPet(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue result) {
            }

            @Override
            public void fail(JsonValue result) {
                super.fail(result);
                // Only NO_ITEMS gets its own dialog; other codes get just the listener's default
                // failure handling.
                int errCode = result.getInt("code");
                if (errCode == ApiProxy.Codes.NO_ITEMS) {
                    sendNotification("cmd_dlg_notify", "@s:fail_no_souls");
                }
            }
        }, this.id, typeId);
    }

    public void petUpgrade(long petId, int matsCount) {
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        api.petUpgrade(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue result) {
            }

            @Override
            public void fail(JsonValue result) {
                super.fail(result);
                int errCode = result.getInt("code");
                // WRONG_PARAM is shown as a missing-souls failure and OVERFULL as the star cap;
                // other codes get only the default handling.
                if (errCode == ApiProxy.Codes.WRONG_PARAM) {
                    sendNotification("cmd_dlg_notify", "@s:fail_no_souls");
                } else if (errCode == ApiProxy.Codes.OVERFULL) {
                    sendNotification("cmd_dlg_notify", "@s:fail_max_stars");
                }
            }
        }, id, petId, matsCount);
    }

    public void buyResources(String item) {
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        api.playerBuyResources(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue result) {
                sendNotification("cmd_buy_success", "@s:purchase_success");
            }

            @Override
            public void fail(JsonValue result) {
                // super.fail is not called here, so every error code is handled by this switch
                // alone, and unknown codes fall to the generic purchase error.
                int errCode = result.getInt("code");
                switch (errCode) {
                    case ApiProxy.Codes.ALREADY_EXISTS:
                        sendNotification("cmd_dlg_notify", "@s:fail_item_already_bought");
                        break;
                    case ApiProxy.Codes.NO_CRYSTALS:
                        sendNotification("cmd_buy_error", "@s:fail_no_crystals");
                        break;
                    case ApiProxy.Codes.NO_GOLD:
                        sendNotification("cmd_dlg_gold");
                        break;
                    default:
                        sendNotification("cmd_buy_error", "@s:purchase_error");
                        break;
                }
            }
        }, id, item);
    }

    public void inboxRead(InboxMessageDescriptor descr) {
        // Only unread messages count, so marking one twice lowers unreadInbox once. The server
        // call uses no listener, so its reply is not handled.
        if (!descr.read) {
            unreadInbox--;
            sendNotification(EV_UPDATE);
            descr.read = true;
            ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
            api.inboxRead(null, id, descr.id);
        }
    }

    /**
     * The parameter id is the message id and shadows the field; this.id below is the player id.
     */
    public void inboxConsume(long id) {
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        api.inboxConsume(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue result) {
            }
        }, this.id, id);
    }

    public void produce(final PetProduce prod) {
        // A plain produce request is sent with fast set to false.
        produce(prod, false);
    }

    public void produce(final PetProduce prod, final boolean fast) {

        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        api.playerProduce(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue result) {
                // Success hands the same PetProduce back to listeners with EV_PRODUCE.
                sendNotification(EV_PRODUCE, prod);
            }

            @Override
            public void fail(JsonValue result) {
                super.fail(result);
                int errCode = result.getInt("code");
                // Only missing crystals and missing gold get dialogs; other codes stop after the
                // default failure handling.
                switch (errCode) {
                    case ApiProxy.Codes.NO_CRYSTALS:
                        sendNotification("cmd_dlg_notify", "@s:fail_no_crystals");
                        break;
                    case ApiProxy.Codes.NO_GOLD:
                        sendNotification("cmd_dlg_gold");
                        break;
                }
            }

        }, id, prod.id, fast);
    }

    public void setNick(final String newNick) {
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        api.playerNick(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue result) {
                // The reply's player object is applied through the one-argument setData, so it is
                // also cached locally.
                setData(result.get("player"));
            }

            @Override
            public void fail(JsonValue result) {
                super.fail(result);
                int errCode = result.getInt("code");
                switch (errCode) {
                    case ApiProxy.Codes.ALREADY_EXISTS:
                        sendNotification("cmd_dlg_notify", "@s:nick_already_exists");
                        break;
                    case ApiProxy.Codes.WRONG_SIZE:
                        sendNotification("cmd_dlg_notify", "@s:nick_wrong_size");
                        break;
                    case ApiProxy.Codes.WRONG_FORMAT:
                        sendNotification("cmd_dlg_notify", "@s:nick_wrong_format");
                        break;
                }
            }
        }, id, newNick);
    }

    public void setData(JsonValue jv) {
        // Defaults to caching the JSON in prefs; load() uses the two-argument form to avoid
        // rewriting what it just read.
        setData(jv, true);
    }

    public Array<PetInfoPlayer> getPets() {
        return petsProxy.pets;
    }

    public PetInfoPlayer getOwnedPet() {

        Array<PetInfoPlayer> pets = petsProxy.pets;
        // Returns the first owned pet in pets order, or null when none is owned.
        for (PetInfoPlayer pet : pets) {
            if (pet.isOwned()) {
                return pet;
            }
        }

        return null;
    }

    public int getOwnedPetCount() {

        // Counts the pets whose isOwned is true by walking the whole pets array.
        int count = 0;

        Array<PetInfoPlayer> pets = petsProxy.pets;
        for (PetInfoPlayer pet : pets) {
            if (pet.isOwned()) {
                count += 1;
            }
        }

        return count;
    }

    public PetInfoPlayer getPet(long id) {

        return petsProxy.getPet(id);
    }

    public PetSquad<PetInfoPlayer> getPveSquad() {
        return pveSquad;
    }

    public PetSquad<PetInfoPlayer> getPvpSquad() {
        return pvpSquad;
    }

    public boolean getAutoBattle() {
        return autoBattle;
    }

    public void toggleAutoBattle() {

        autoBattle = !autoBattle;
        // If persisting fails, the exception is only printed: the toggled value stays in memory
        // and EV_BATTLE_AUTO is still sent.
        try {
            prefs.putBoolean(BATTLE_AUTO_PREFS, autoBattle);
            prefs.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sendNotification(EV_BATTLE_AUTO);
    }

    @Override
    public void onRegister() {
        super.onRegister();
        Trace.debug(this, "onRegister()");

        // register subproxies
        facade.registerProxy(inventory);
        // Registers the sub-proxies here because the facade is available only once this proxy
        // itself is registered.
        facade.registerProxy(petsProxy);

        // The Preferences store is named after this class's canonical name, and auto-battle
        // defaults to off when nothing is stored.
        prefs = Gdx.app.getPreferences(getClass().getCanonicalName());
        autoBattle = prefs.getBoolean(BATTLE_AUTO_PREFS, false);
    }

    @Override
    public void onRemove() {
        super.onRemove();

        // The sub-proxies are removed from the facade first; the squad is then saved from this
        // proxy's own PetSquad.
        facade.removeProxy(petsProxy.getProxyName());
        facade.removeProxy(inventory.getProxyName());

        savePveSquad();
    }

    /**
     * Registers this.id with the current location and nick, then follows the same success steps as
     * the other login paths.
     */
    private void register() {

        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        PlatformProxy platform = (PlatformProxy) facade.retrieveProxy("PlatformProxy");
        GeoLocation loc = platform.getLocation();
        api.playerRegister(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue result) {
                setData(result.get("player"));
                ApiRequest.addDefaultParam("player_id", id);
                sendNotification(EV_LOGIN);
            }
        }, this.id, loc.getLatitude(), loc.getLongitude(), nick);
    }

    private void updatePvpSquad(String ids) {

        // A missing or empty list keeps the current PvP squad instead of emptying it.
        if (ids == null || ids.isEmpty()) {
            // keep current pvp squad
            return;
        }

        pvpSquad.clear();
        // The ids are comma-separated. Ids with no matching pet are skipped, while a non-numeric
        // id makes Integer.parseInt throw out of this method.
        String[] arr = ids.split(",");
        for (String id : arr) {
            PetInfoPlayer pet = petsProxy.find(Integer.parseInt(id));
            if (pet != null) {
                pvpSquad.add(pet);
            }
        }
    }

    private void loadPveSquad() {

        if (pveSquadLoaded) {
            return;
        }

        try {
            // Reads the space-separated ids written by savePveSquad; only pets found through
            // petsProxy that are owned go into the squad.
            String json = prefs.getString(SQUAD_PREFS, null);
            if (json != null && !json.isEmpty()) {
                String[] arr = json.split(" ");
                for (String str : arr) {
                    int id = Integer.parseInt(str);
                    PetInfoPlayer pet = petsProxy.find(id);

                    if (pet != null && pet.isOwned()) {
                        pveSquad.add(pet);
                    }
                }
            }
            // When parsing fails this flag stays false, so the next setData tries again on top of
            // any pets already added.
            pveSquadLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void savePveSquad() {

        // Example: members with pet_type_id 3 and 7 give "3 7". An empty squad writes "", which
        // loadPveSquad reads back as no squad.
        String json = "";
        if (pveSquad.getSize() > 0) {
            for (int i = 0; i < pveSquad.getSize(); i++) {
                // Stores pet_type_id, the same values loadPveSquad later passes to petsProxy.find.
                json += pveSquad.get(i).pet_type_id + " ";
            }
            json = json.trim();
        }
        prefs.putString(SQUAD_PREFS, json);
        prefs.flush();
    }

    private void updateInbox(JsonValue jv) {

        if (jv == null) {
            Trace.error(this, "updateInbox() without any data");
            return;
        }

        // updating inbox only if the sum of message ids has changed
        long testHash = 0;
        Array<InboxMessageDescriptor> testInbox = new Array<InboxMessageDescriptor>();
        for (JsonValue entry = jv.child; entry != null; entry = entry.next) {
            InboxMessageDescriptor descr = new InboxMessageDescriptor(entry);
            testInbox.add(descr);
            testHash += descr.id;
        }

        if (testHash == inboxHash) {
            return;
        }

        // Only on a changed sum is the inbox rebuilt from the JSON and the hash recomputed
        // alongside it.
        inbox.clear();
        inboxHash = 0;

        for (JsonValue entry = jv.child; entry != null; entry = entry.next) {
            InboxMessageDescriptor descr = new InboxMessageDescriptor(entry);
            inbox.add(descr);
            inboxHash += descr.id;
        }
        sendNotification(EV_INBOX);
    }

    private void updatePetLimits(JsonValue jv) {

        // A missing pet_limits object sets every family to 1; when the object is present, a family
        // without a key also gets 1.
        if (jv == null) {
            for (PetType.ePetFamily family : PetType.ePetFamily.values()) {
                petLimits.put(family, 1);
            }
        } else {
            for (PetType.ePetFamily family : PetType.ePetFamily.values()) {
                petLimits.put(family, jv.getInt(family.name(), 1));
            }
        }
    }

    public boolean load() {

        // NOTE this method is also called when device gets offline

        try {
            // The cached JSON is applied with saveLocal false, so it is not written back. isNew is
            // true when nothing is cached or parsing throws.
            if (prefs.contains(PLAYER_PREFS)) {
                String str = prefs.getString(PLAYER_PREFS);
                JsonValue jv = new JsonReader().parse(str);
                setData(jv, false);

                isNew = false;
                return true;
            } else {
                isNew = true;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isNew = true;
            return false;
        }
    }

    private void save(JsonValue jv) {

        // Player objects without a "pets" key are not cached, which keeps an existing cache in
        // place.
        if (!jv.has("pets")) {
            // we don't save if there are no pets
            return;
        }

        try {
            // Serialises in libGDX's minimal JSON form, which JsonReader parses back in load().
            String str = jv.toJson(JsonWriter.OutputType.minimal);
            prefs.putString(PLAYER_PREFS, str);
            prefs.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setData(JsonValue jv, boolean saveLocal) {
        if (jv == null) {
            return;
        }

        Trace.debug(this, "setData()");

        // id, nick and name become null when their keys are missing, unlike the counters below.
        id = jv.getString("player_id", null);
        nick = jv.getString("nick", null);
        name = jv.getString("name", null);

        // A missing or explicit null avatar becomes 0; any other value is clamped, so 4 becomes 1.
        JsonValue avatarValue = jv.get("avatar");
        avatar = Math.max(0, Math.min(AVATARS.length - 1,
                (avatarValue == null || avatarValue.isNull()) ? 0 : jv.getInt("avatar", 0)));

        isNew = false;
        isGuest = jv.getBoolean("is_guest", false);

        // These fields keep their previous value when the key is absent; the battle radius and
        // inbox counts below reset to fixed defaults instead.
        clanId = jv.getInt("clan_id", clanId);
        level = jv.getInt("level", level);
        rating = jv.getInt("rating", rating);

        gold = jv.getInt("gold", gold);
        crystals = jv.getInt("crystals", crystals);
        stone = jv.getInt("stone", stone);
        wood = jv.getInt("wood", wood);
        curr_vip_points = jv.getInt("curr_level_vip_points", curr_vip_points);
        next_vip_points = jv.getInt("next_level_vip_points", next_vip_points);
        vipLevel = jv.getInt("vip_level", vipLevel);

        energy = jv.getInt("energy", energy);
        maxEnergy = jv.getInt("max_energy", maxEnergy);

        battle_radius = jv.getInt("battle_radius", 0);
        battle_radius_level = jv.getInt("battle_radius_level", 1);
        battle_radius_duration = jv.getInt("battle_radius_duration", 0);
        // Example: a distance of 1.2345 is stored as 1234.
        distance = (int) (jv.getFloat("distance", 0) * 1000);

        progress = jv.getInt("progress", progress);

        totalInbox = jv.getInt("inbox_total", 0);
        unreadInbox = jv.getInt("inbox_unread", 0);

        hasTrial = jv.getBoolean("has_trial", hasTrial);

        // Pets must be refreshed first, because both squad rebuilds look pets up through
        // petsProxy.
        petsProxy.updatePets(jv.get("pets"));
        loadPveSquad();
        updatePvpSquad(jv.getString("pvp_squad", null));
        updateInbox(jv.get("inbox"));

        updatePetLimits(jv.get("pet_limits"));

        // Stamped after every update so getBattleRadiusDuration measures from this reply.
        lastUpdateTimeSec = TimeUtils.millis() / 1000;

        if (saveLocal) {
            save(jv);
        }

        sendNotification(EV_UPDATE);
    }
}
