/*
 * Holds the game's content catalogue: loot descriptors keyed by id, pet types (through
 * petFactory), rating tiers with their star colours, portal and summon costs, and a language
 * string table. init() first restores the last server response from Preferences, then asks
 * ApiProxy for fresh data. setData() applies that response, stores it again, and only then is
 * EV_INIT sent. If the app is offline, EV_INIT is still sent as long as a complete cache was
 * loaded. calcSpecialPets() filters the loaded pet types by habitat and announces the result with
 * EV_SPECIAL_PETS_UPDATE.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.RatingVo;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.PetEquipDescriptor;
import com.belreno.game.mvc.vo.loot.RuneDescriptor;
import com.belreno.game.mvc.vo.loot.SoulDescriptor;
import com.belreno.game.mvc.vo.pet.PetFactory;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.utils.Trace;

import java.util.HashMap;

import com.drataro.mvc.patterns.proxy.Proxy;

public class GameProxy extends Proxy {
    public static final String NAME = "GameProxy";
    public static final String EV_INIT = NAME + "Init";
    public static final String EV_SPECIAL_PETS_UPDATE = NAME + "SpecialPetsUpdate";

    private static final String PREF_VERSION = "version";
    private static final String PREF_LOOT = "loot";
    private static final String PREF_PETS = "pets";
    private static final String PREF_API = "api";
    private static final String PREF_PORTAL_COST = "portal_cost";
    private static final String PREF_SUMMON_COST = "summon_cost";

    private JsonReader jsonReader = new JsonReader();
    /**
     * Filled by parseLoot and keyed by descriptor id. A repeated id in one payload keeps the last
     * entry.
     */
    private HashMap<String, LootDescriptor> loot = new HashMap<String, LootDescriptor>(32);

    /**
     * Starts at -1, so the server sees that nothing is cached until load() or a response sets a
     * real version.
     */
    private int contentVersion = -1;
    private String api = null;

    /**
     * Sorted by ascending threshold, with the first tier at Integer.MIN_VALUE. The lookups below
     * depend on that order.
     */
    private Array<RatingVo> ratings = new Array<RatingVo>(5);
// colors for stars
    private Array<Color> colors = new Array<Color>();

    /**
     * Come from the cache or the server and keep their last value when a response leaves them out.
     * With no cache, load() reads them as 0.
     */
    public int portalCost, summonCost;

    public RuneDescriptor getRuneDescriptor(String lootId) {
        LootDescriptor descriptor = getLootDescriptor(lootId);
        // Returns null both for an unknown id and for a descriptor of a different kind. The two
        // sibling getters behave the same way.
        if (descriptor instanceof RuneDescriptor)
            return (RuneDescriptor)descriptor;
        else
            return null;
    }

    public SoulDescriptor getSoulDescriptor(String lootId) {
        LootDescriptor descriptor = getLootDescriptor(lootId);
        if (descriptor instanceof SoulDescriptor)
            return (SoulDescriptor)descriptor;
        else
            return null;
    }

    public PetEquipDescriptor getPetEquipDescriptor(String lootId) {
        LootDescriptor descriptor = getLootDescriptor(lootId);
        if (descriptor instanceof PetEquipDescriptor)
            return (PetEquipDescriptor)descriptor;
        else
            return null;
    }

    public LootDescriptor getLootDescriptor(String lootId) {
        return loot.get(lootId);
    }

    public int getContentVersion() {
        return contentVersion;
    }

    /**
     * Returns the last tier whose threshold is at or below the rating. For 2100 the loop passes
     * 1600 and 2000, then stops at 2400, giving master. Any rating below 1600 gives novice.
     */
    public RatingVo getRatingGroup(int rating) {
        RatingVo result = ratings.get(0);
        for (RatingVo r: ratings) {
            if (rating < r.rating) break;
            else result = r;
        }
        return result;
    }

    public Color getStarColor(int numStars) {
        // Clamps numStars - 1 into the colour range. Both 0 and 1 give index 0 (white), and 9
        // gives index 4.
        numStars = Math.min(
            Math.max(0, numStars - 1), colors.size - 1
        );

        return colors.get(numStars);
    }

    /**
     * Returns the first tier whose threshold is above the rating. 2000 gives champion (2400), and
     * anything at 2800 or above gives null.
     */
    public RatingVo nextRatingGroup(int rating) {
        int next = 0;
        while ((next < ratings.size) && (ratings.get(next).rating <= rating)) ++next;
        return (next < ratings.size) ? ratings.get(next) : null;
    }

    private boolean load() {
        boolean loaded = false;
        try {
            // Reads the same preferences file that save() writes, named after this class.
            Preferences prefs = Gdx.app.getPreferences(getClass().getCanonicalName());
            contentVersion = prefs.getInteger(PREF_VERSION, contentVersion);
            api = prefs.getString(PREF_API, null);
            portalCost = prefs.getInteger(PREF_PORTAL_COST);
            summonCost = prefs.getInteger(PREF_SUMMON_COST);
            boolean petsLoaded = false;
            String pets = prefs.getString(PREF_PETS, null);
            if (pets != null) {
                parsePets(jsonReader.parse(pets));
                petsLoaded = true;
            }

            String lootStr = prefs.getString(PREF_LOOT, null);
            if (lootStr != null) {
                JsonValue lootJson = jsonReader.parse(lootStr);
                // Merges into the existing map without clearing it, because load() only runs from
                // init() before any response has arrived.
                parseLoot(lootJson);
                // the cache counts as loaded only when both pets and loot were stored
                loaded = petsLoaded;
            }

        } catch(Exception ex) {
            Trace.error(this, "load() "+ex.getMessage());
            // Any parse failure leaves loaded false, so init() asks the server to resend pets.
            ex.printStackTrace();
        }
        return loaded;
    }

    private void save(JsonValue loot, JsonValue pets) {
        try {
            Preferences prefs = Gdx.app.getPreferences(getClass().getCanonicalName());
            // The version, API marker and costs are written on every save. Loot and pets are
            // written only when the response contained them, so older cached sections stay.
            prefs.putInteger(PREF_VERSION, contentVersion);
            prefs.putString(PREF_API, "http://api2.server.example/");
            prefs.putInteger(PREF_PORTAL_COST, portalCost);
            prefs.putInteger(PREF_SUMMON_COST, summonCost);
            if (loot != null) prefs.putString(PREF_LOOT, loot.toJson(JsonWriter.OutputType.json));
            if (pets != null) prefs.putString(PREF_PETS, pets.toJson(JsonWriter.OutputType.json));
            prefs.flush();
        } catch(Exception ex) {
            Trace.error(this, "save() "+ex.getMessage());
            ex.printStackTrace();
        }
    }

    public GameProxy() {
        super(NAME);
        colors.add(Color.valueOf("#ffffff"));
        colors.add(Color.valueOf("#92D379"));
        colors.add(Color.valueOf("#5E76FF"));
        colors.add(Color.valueOf("#A60000"));
        colors.add(Color.valueOf("#ffd700"));

        // The thresholds must stay ascending for getRatingGroup and nextRatingGroup. Each tier
        // takes the star colour at the same index.
        ratings.add(new RatingVo(Integer.MIN_VALUE, "@s:rating_novice", colors.get(0) ));
        ratings.add(new RatingVo(1600, "@s:rating_adept", colors.get(1) ));
        ratings.add(new RatingVo(2000, "@s:rating_master", colors.get(2) ));
        ratings.add(new RatingVo(2400, "@s:rating_champion", colors.get(3) ));
        ratings.add(new RatingVo(2800, "@s:rating_legend", colors.get(4) ));
    }

    public void init() {
        final boolean loaded = load();
        // True only when the cached API string equals the one save() writes. Pets are requested
        // again when the cache is incomplete or that string differs.
        boolean changedApi = "http://api2.server.example/".equals(api);
        final boolean needPetsReload = !loaded || !changedApi;

        ApiProxy apiProxy = (ApiProxy)facade.retrieveProxy("ApiProxy");
        apiProxy.appInit(
            new ApiProxy.ResponseListener() {
                public void success(JsonValue response) {
                    setData(response);
                    sendNotification(EV_INIT);
                }

                public void offline() {
                    // Without a complete cache the game cannot start offline, so the player is
                    // asked for a network connection instead.
                    if (loaded) sendNotification(EV_INIT); else sendNotification("cmd_dlg_notify", "@s:network_required");
                }
            },
            contentVersion,
            needPetsReload
        );
    }

    public void setData(JsonValue data) {
        // Every field falls back to its current value, so a partial response changes only what it
        // contains.
        contentVersion = data.getInt("content_version", contentVersion);
        portalCost = data.getInt("portal_cost", portalCost);
        summonCost = data.getInt("summon_cost", summonCost);

        JsonValue pets = data.get("pets");
        if (pets != null) {
            parsePets(pets);
        }

        JsonValue loot = data.get("loot");
        if (loot != null) {
            // Loot is replaced wholesale when present, whereas pets are handed to petFactory to
            // load.
            this.loot.clear();
            parseLoot(loot);
        }

        JsonValue langs = data.get("langs");
        if (langs != null) loadLangs(langs);

        // Stores the raw response sections, so the next load() parses exactly what the server
        // sent.
        save(loot, pets);
    }

    private void parseLoot(JsonValue loot) {
        for (loot = loot.child; loot != null; loot = loot.next) {
            LootDescriptor descriptor = LootDescriptor.create(loot);
            this.loot.put(descriptor.id, descriptor);
        }
    }

    private void parsePets(JsonValue pets) {
        petFactory.load(pets);
    }

    public final PetFactory petFactory = new PetFactory();
    public final Array<PetType> specialPets = new Array<PetType>();
    public String specialWeather = "", specialOsm = "", specialTime = "";

    /**
     * Stores the three conditions, then rebuilds specialPets from scratch with each pet type whose
     * habitat equals any of them. Pet types must already be loaded.
     */
    public void calcSpecialPets(String specialTime, String specialWeather, String specialOsm) {
        this.specialTime = specialTime;
        this.specialWeather = specialWeather;
        this.specialOsm = specialOsm;
        specialPets.clear();
        for (PetType descriptor: petFactory.getPetTypes()) {
            if (
                descriptor.habitat.equals(specialTime) ||
                descriptor.habitat.equals(specialWeather) ||
                descriptor.habitat.equals(specialOsm)
            ) {
                specialPets.add(descriptor);
            }
        }

        sendNotification(EV_SPECIAL_PETS_UPDATE);
    }
    
    public void loadLangs(JsonValue langs) {
        // Replaces the whole table with name-to-string pairs taken from the children of the langs
        // object.
        this.langs.clear();
        for (JsonValue v = langs.child; v != null; v = v.next) {
            this.langs.put(v.name, v.asString());
        }
    }

    public HashMap<String, String> langs = new HashMap<String, String>();
}
