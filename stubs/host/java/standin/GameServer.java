// The stand-in game server: answers every API method of the game client over HTTP on 127.0.0.1, keeping each player's state in memory.
package standin;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * One POST endpoint "/" reads the form-encoded body ({@code method} names the API method, {@code player_id}
 * the player after login) and replies {@code {"result":"success"|"fail","response":...,"server_version":N}}.
 * A fail carries {@code {"code":int,"message":...}} with the client's own codes (ApiProxy.Codes).
 * The content (pet types, loot, buildings, shops, quests, trial, strings) comes from {@code standin/content.json}.
 * Tests may read or change the state through {@link #player(String)} and {@link #players()}; do it inside
 * {@code synchronized (server)}.
 */
public class GameServer extends LoopbackServer {

    // ApiProxy.Codes
    public static final int IMPOSSIBLE = -1, NOT_EXISTS = 1, ALREADY_EXISTS = 2, WRONG_STATE = 3, WRONG_PARAM = 4,
            NO_ENERGY = 5, NO_GOLD = 6, NO_CRYSTALS = 7, NO_PETS = 8, NO_SQUAD = 9, OVERFULL = 10, TOO_FAR = 11,
            IAP_FRAUD = 12, NO_ITEMS = 13, NO_STONE = 14, NO_WOOD = 15, WRONG_SIZE = 16, WRONG_FORMAT = 17;

    static final int BASE_RADIUS = 200, MAX_RADIUS = 1000, ENERGY_SECONDS = 120, SHOP_SECONDS = 4 * 3600;
    static final int[] STAR_FRAGMENTS = {0, 10, 30, 60, 100, 150};
    static final double CELL = 0.005; // region grid, degrees

    /** Put as server_version in every reply; the client accepts 16 or less. */
    public int serverVersion = Integer.getInteger("standin.server_version", 16);
    /** What player_send_location answers (habitat matching of special pets). */
    public String time = "DAY", weather = "CLEAR", osm = "PARK";
    /** The progress a new player starts with (1: the tutorials run; 6 and more: they are done). */
    public int newPlayerProgress = 1;
    /** How many requests of each method the server has answered. */
    public final Map<String, Integer> calls = new HashMap<>();
    /** Applied to each new player once made (tests give new players their pets and items this way). */
    public java.util.function.Consumer<Player> newPlayerSetup;

    private final boolean log = Boolean.getBoolean("standin.log");
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Random random = new Random(1);

    // content
    final Map<String, Object> content;
    final Map<Integer, Map<String, Object>> petTypes = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> lootTypes = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> buildingTypes = new LinkedHashMap<>();
    final Map<Integer, Map<String, Object>> questTypes = new LinkedHashMap<>();

    // state
    final Map<String, Player> players = new LinkedHashMap<>();
    final List<Wild> wilds = new ArrayList<>();
    final List<Map<String, Object>> portals = new ArrayList<>();
    final List<Map<String, Object>> traders = new ArrayList<>();
    final List<Dungeon> dungeons = new ArrayList<>();
    final List<Boss> bosses = new ArrayList<>();
    final Map<String, Region> regions = new LinkedHashMap<>();
    final Map<Integer, Building> buildings = new LinkedHashMap<>();
    public final List<Lot> lots = new ArrayList<>();
    final List<Map<String, Object>> chat = new ArrayList<>();
    final Map<Integer, Battle> battles = new HashMap<>();
    int nextPlayer = 1001, nextId = 1;

    // ------------------------------------------------------------------------------------------------------------
    // life cycle

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public static GameServer start(int port) {
        try {
            return new GameServer(port);
        } catch (IOException e) {
            throw new RuntimeException("stand-in game server: " + e, e);
        }
    }

    private GameServer(int port) throws IOException {
        content = loadContent();
        for (Object o : list(content.get("pets"))) petTypes.put(num(map(o).get("type_id")), map(o));
        for (Object o : list(content.get("loot"))) lootTypes.put((String) map(o).get("id"), map(o));
        for (Object o : list(content.get("buildings"))) buildingTypes.put((String) map(o).get("id"), map(o));
        for (Object o : list(content.get("quests"))) questTypes.put(num(map(o).get("quest_id")), map(o));
        registerHandlers();
        seed();
        listen(port, "standin-game-server");
    }

    public synchronized Player player(String id) {
        return players.get(id);
    }

    public synchronized List<Player> players() {
        return new ArrayList<>(players.values());
    }

    /** Whether a battle started on this server is still waiting for its result. */
    public synchronized boolean battleOpen(long id) {
        return battles.containsKey((int) id);
    }

    /** Puts a wild pet of this type and level, with this many companions, at this place; returns its pet_id. */
    public synchronized int spawnWild(double lat, double lng, int typeId, int level, int companions) {
        Wild w = addWild(lat, lng, 0, 0, 0, companions);
        w.typeId = typeId;
        w.level = level;
        return w.id;
    }

    private static Map<String, Object> loadContent() throws IOException {
        String path = System.getProperty("standin.content");
        byte[] bytes = null;
        if (path != null) bytes = Files.readAllBytes(Paths.get(path));
        if (bytes == null) {
            try (InputStream in = GameServer.class.getResourceAsStream("/standin/content.json")) {
                if (in != null) bytes = in.readAllBytes();
            }
        }
        if (bytes == null) bytes = Files.readAllBytes(Paths.get("stubs/host/resources/standin/content.json"));
        return map(toJava(new JsonReader().parse(new String(bytes, StandardCharsets.UTF_8))));
    }

    // ------------------------------------------------------------------------------------------------------------
    // HTTP

    interface Handler {
        Object handle(Req q);
    }

    static final class Fail extends RuntimeException {
        final int code;
        final Object message;

        Fail(int code, Object message) {
            super("code " + code, null, false, false);
            this.code = code;
            this.message = message;
        }

        Fail(int code) {
            this(code, "code " + code);
        }
    }

    /** The decoded request parameters. */
    static final class Req {
        final Map<String, String> p;

        Req(Map<String, String> p) {
            this.p = p;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        boolean has(String k) {
            return p.containsKey(k) && !p.get(k).isEmpty();
        }

        int i(String k) {
            try {
                return (int) Double.parseDouble(s(k).trim());
            } catch (NumberFormatException e) {
                throw new Fail(WRONG_PARAM, "bad " + k);
            }
        }

        double d(String k, double def) {
            try {
                return Double.parseDouble(s(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        List<Integer> ids(String k) {
            List<Integer> out = new ArrayList<>();
            for (String part : s(k).split("[,\\s]+")) {
                if (part.isEmpty()) continue;
                try {
                    out.add((int) Double.parseDouble(part));
                } catch (NumberFormatException e) {
                    throw new Fail(WRONG_PARAM, "bad " + k);
                }
            }
            return out;
        }
    }

    @Override
    protected void serve(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = ex.getRequestURI().getRawQuery();
            if (query != null && !query.isEmpty()) body = body.isEmpty() ? query : body + "&" + query;
            Map<String, String> params = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.put(k, v);
            }
            String reply = json(answer(params));
            if (log) System.out.println("[standin] " + params + "\n   -> " + reply);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Runs one request; also usable without HTTP. */
    public synchronized Map<String, Object> answer(Map<String, String> params) {
        String method = params.getOrDefault("method", "");
        calls.merge(method, 1, Integer::sum);
        Handler h = handlers.get(method);
        try {
            Object response = h == null ? obj() : h.handle(new Req(params));
            return obj("result", "success", "response", response == null ? obj() : response, "server_version", serverVersion);
        } catch (Fail f) {
            return obj("result", "fail", "response", obj("code", f.code, "message", f.message), "server_version", serverVersion);
        } catch (RuntimeException e) {
            if (log) e.printStackTrace();
            Object message = "battle_info".equals(method) ? obj("distance", -1) : String.valueOf(e);
            return obj("result", "fail", "response", obj("code", IMPOSSIBLE, "message", message), "server_version", serverVersion);
        }
    }

    private void on(String method, Handler h) {
        handlers.put(method, h);
    }

    private void registerHandlers() {
        // start-up
        on("building_list", this::buildingList);
        on("app_init", this::appInit);
        on("player_guest", this::playerGuest);
        on("player_login", this::playerLogin);
        on("app_strings", this::appStrings);
        on("player_get_quests", this::playerGetQuests);
        on("loot_list", this::lootList);
        on("player_info", this::playerInfo);
        on("player_send_location", this::playerSendLocation);
        on("map_info", this::mapInfo);
        on("player_send_device_token", this::playerSendDeviceToken);
        // home hub
        on("player_nick", this::playerNick);
        on("player_avatar", this::playerAvatar);
        on("player_top", this::playerTop);
        on("inbox_read", this::inboxRead);
        on("inbox_consume", this::inboxConsume);
        on("chat_send", this::chatSend);
        on("chat_list", this::chatList);
        on("player_platform", this::playerPlatform);
        on("player_buy_resources", this::playerBuyResources);
        on("player_iap", this::playerIap);
        on("player_register", this::playerRegister);
        // battles
        on("battle_info", this::battleInfo);
        on("battle_start", this::battleStart);
        on("battle_win", this::battleWin);
        on("battle_lose", this::battleLose);
        on("battle_item", this::battleItem);
        // shop
        on("shop_info", this::shopInfo);
        on("shop_buy", this::shopBuy);
        on("shop_sell", this::shopSell);
        on("shop_reset", this::shopReset);
        // pets, souls, runes, loot
        on("player_get_pets", this::playerGetPets);
        on("pet_upgrade", this::petUpgrade);
        on("player_new_pet", this::playerNewPet);
        on("player_produce", this::playerProduce);
        on("player_set_pvp_squad", this::playerSetPvpSquad);
        on("rune_combine", this::runeCombine);
        on("rune_assign", this::runeAssign);
        on("rune_unassign", this::runeUnassign);
        on("rune_swap", this::runeSwap);
        on("loot_apply2", this::lootApply2);
        on("loot_apply", this::lootApply);
        on("loot_use", this::lootUse);
        // map objects
        on("pet_summon", this::petSummon);
        on("pet_list_wild", this::petListWild);
        on("pet_spawn", this::petSpawn);
        on("portal_create", this::portalCreate);
        on("portal_list", this::portalList);
        on("trader_list", q -> obj("trader", obj("list", traderList(q))));
        on("boss_list", q -> obj("wild_boss", obj("list", bossList(q))));
        on("dungeon_list", q -> obj("dangeon", obj("list", dungeonList(q))));
        on("region_list", q -> obj("region", obj("list", regionList(q))));
        // quests
        on("quest_complete", this::questComplete);
        on("quest_battle_info", this::questBattleInfo);
        on("quest_battle", this::questBattle);
        on("quest_update", this::questUpdate);
        // dungeon
        on("dungeon_attack", this::dungeonAttack);
        on("dungeon_win", this::dungeonWin);
        on("dungeon_lose", this::dungeonLose);
        // trial
        on("trial_info", this::trialInfo);
        on("trial_start", this::trialStart);
        on("trial_reset", this::trialReset);
        on("trial_attack", this::trialAttack);
        on("trial_win", this::trialWin);
        on("trial_lose", this::trialLose);
        // pvp
        on("pvp_find", this::pvpFind);
        on("pvp_start", this::pvpStart);
        on("pvp_win", this::pvpWin);
        on("pvp_lose", this::pvpLose);
        on("pvp_get_journal", q -> obj("journal", list()));
        // boss
        on("boss_attack", this::bossAttack);
        on("boss_complete", this::bossComplete);
        // buildings
        on("region_build", this::regionBuild);
        on("building_player", this::buildingPlayer);
        on("building_upgrade", this::buildingUpgrade);
        on("building_repair", this::buildingRepair);
        on("building_collect", this::buildingCollect);
        on("building_pet", this::buildingPet);
        on("building_unpet", this::buildingUnpet);
        on("building_attack", this::buildingAttack);
        // bazaar
        on("lot_list", this::lotList);
        on("lot_player", this::lotPlayer);
        on("lot_search", this::lotSearch);
        on("lot_create", this::lotCreate);
        on("lot_buy", this::lotBuy);
        on("lot_remove", this::lotRemove);
    }

    // ------------------------------------------------------------------------------------------------------------
    // state classes

    public static final class Pet {
        public final int id, typeId;
        public int xp, level = 1, fragments, stars;
        public final String[] runes = new String[6];
        public int buildingId = -1;
        public long collectAt; // epoch s when the free produce unlocks

        Pet(int id, int typeId) {
            this.id = id;
            this.typeId = typeId;
        }

        public boolean owned() {
            return stars >= 1;
        }
    }

    public static final class Msg {
        public final int id;
        public final String theme, text;
        public final long time;
        public boolean opened;
        public final List<Object> awards;

        Msg(int id, String theme, String text, long time, List<Object> awards) {
            this.id = id;
            this.theme = theme;
            this.text = text;
            this.time = time;
            this.awards = awards;
        }
    }

    public static final class Player {
        public final String id;
        public String nick, name, platformId, deviceToken;
        public int avatar, platform = 2, clanId;
        public boolean guest = true, bot;
        public int level = 1, xp, progress = 1, rating = 1000, vipLevel, vipPoints;
        public int gold = 2000, crystals = 200, stone = 50, wood = 50, energy = 30, maxEnergy = 30;
        public int radius = BASE_RADIUS, radiusLevel = 1;
        public int petLimit = 2; // owned pets of each family
        public long radiusUntil, energyAt;
        public double lat, lng;
        public String pvpSquad = "";
        boolean townsNear; // the other players' towns stand around where this player's map was first asked for
        public final Map<Integer, Pet> pets = new LinkedHashMap<>();       // by pet type id: the zoo
        public final Map<String, Integer> loot = new LinkedHashMap<>();    // loot id -> count (no wood/stone)
        public final List<Msg> inbox = new ArrayList<>();
        public final Map<Integer, int[]> quests = new LinkedHashMap<>();   // quest id -> {progress, completed}
        public final Map<Integer, Map<String, Object>> shops = new HashMap<>();
        public final Map<Integer, Map<String, Object>> offer = new LinkedHashMap<>(); // enemies shown by battle_info
        public int offerWild;
        // trial
        public boolean trialStarted;
        public int trialPart = 1, trialResets;
        public String trialSquad;

        Player(String id) {
            this.id = id;
        }

        public Pet pet(int petId) {
            for (Pet p : pets.values()) if (p.id == petId) return p;
            return null;
        }

        public int owned() {
            int n = 0;
            for (Pet p : pets.values()) if (p.owned()) n++;
            return n;
        }
    }

    static final class Wild {
        int id, typeId, level, stars, portalId, companions;
        double lat, lng;
    }

    static final class Battle {
        final int id;
        final String kind, playerId;
        final List<Map<String, Object>> enemies = new ArrayList<>();
        List<Integer> squad = new ArrayList<>();
        int questId, wildId, slot, stars = 3;
        String enemyId;
        Dungeon dungeon;
        Boss boss;
        Building building;
        int ratingWin, ratingLose;
        Map<String, Object> award;

        Battle(int id, String kind, String playerId) {
            this.id = id;
            this.kind = kind;
            this.playerId = playerId;
        }
    }

    static final class Dungeon {
        int id, level = 2;
        double lat, lng;
        long expiry;
        final Map<String, Object> award = obj("type", 3, "gold", 500, "crystal", 10);
        final List<Map<String, Object>> parts = new ArrayList<>(); // slot, award, pets, completed, player_id, player_nick, stars
    }

    static final class Boss {
        int id, typeId, level = 8, stars = 3, hp;
        double lat, lng;
        String winnerName;
        int winnerAvatar;
    }

    static final class Region {
        int latN, lngN;
        String ownerId;
        Building building;
    }

    static final class Building {
        int id, level = 1, durability, countStone, countWood, petId = -1;
        String type, ownerId;
        long prodStart;
        Region region;
    }

    public static final class Lot {
        public int id, count, price, valuta, duration;
        public String sellerId, lootId;
        public long expiry;
    }

    // ------------------------------------------------------------------------------------------------------------
    // start-up methods

    Object buildingList(Req q) {
        return list(content.get("buildings"));
    }

    Object appInit(Req q) {
        return obj("content_version", content.get("content_version"), "portal_cost", content.get("portal_cost"),
                "summon_cost", content.get("summon_cost"), "pets", content.get("pets"), "loot", content.get("loot"),
                "langs", content.get("langs"));
    }

    Object playerGuest(Req q) {
        Player p = newPlayer(String.valueOf(nextPlayer++));
        p.lat = q.d("lat", 0);
        p.lng = q.d("lng", 0);
        if (q.has("platform")) p.platform = q.i("platform");
        return obj("player", playerJson(p));
    }

    Object playerLogin(Req q) {
        Player p = players.get(q.s("player_id"));
        // The stand-in forgets players when it stops; a cached id comes back as a new guest with that id.
        if (p == null) p = newPlayer(q.s("player_id"));
        if (q.has("name") && !p.guest) p.name = q.s("name");
        return obj("player", playerJson(p));
    }

    Object appStrings(Req q) {
        String lang = "ru".equals(q.s("lang")) ? "ru" : "en";
        List<Object> strings = new ArrayList<>();
        for (Map.Entry<String, Object> e : map(map(content.get("strings")).get(lang)).entrySet())
            strings.add(obj("id", e.getKey(), "value", e.getValue()));
        return obj("strings", strings, "version", content.get("strings_version"));
    }

    Object playerGetQuests(Req q) {
        return obj("quests", questsJson(me(q)));
    }

    Object lootList(Req q) {
        return obj("loot", lootJson(me(q)));
    }

    Object playerInfo(Req q) {
        return obj("player", playerJson(me(q)));
    }

    Object playerSendLocation(Req q) {
        Player p = me(q);
        p.lat = q.d("lat", p.lat);
        p.lng = q.d("lng", p.lng);
        return obj("time", time, "weather", weather, "osm", osm);
    }

    Object mapInfo(Req q) {
        Player p = me(q);
        p.lat = q.d("lat", p.lat);
        p.lng = q.d("lng", p.lng);
        populate(p.lat, p.lng);
        return obj("wild_pet", obj("list", wildList(p.lat, p.lng)), "portal", obj("list", portalList(p.lat, p.lng)),
                "trader", obj("list", traderList(q)), "dangeon", obj("list", dungeonList(q)),
                "region", obj("list", regionList(q)), "wild_boss", obj("list", bossList(q)));
    }

    Object playerSendDeviceToken(Req q) {
        me(q).deviceToken = q.s("device_token");
        return obj();
    }

    // ------------------------------------------------------------------------------------------------------------
    // home hub

    Object playerNick(Req q) {
        Player p = me(q);
        p.nick = checkNick(p, q.s("nick"));
        return obj("player", playerJson(p));
    }

    private String checkNick(Player p, String raw) {
        String nick = raw.trim();
        if (nick.length() < 3 || nick.length() > 16) throw new Fail(WRONG_SIZE, "3 to 16 characters");
        if (!nick.matches("[\\p{L}\\p{N}_ ]+")) throw new Fail(WRONG_FORMAT, "letters, digits, spaces and _");
        for (Player o : players.values())
            if (o != p && nick.equalsIgnoreCase(o.nick)) throw new Fail(ALREADY_EXISTS, "taken");
        return nick;
    }

    Object playerAvatar(Req q) {
        Player p = me(q);
        int a = q.i("avatar");
        if (a < 0 || a > 1) throw new Fail(WRONG_PARAM);
        p.avatar = a;
        return obj("player", playerJson(p));
    }

    Object playerTop(Req q) {
        me(q);
        List<Player> all = new ArrayList<>(players.values());
        Map<Player, int[]> places = new HashMap<>();
        for (Player p : all) places.put(p, new int[3]);
        List<Comparator<Player>> orders = List.of(Comparator.comparingInt((Player p) -> -p.rating),
                Comparator.comparingInt((Player p) -> -p.owned()), Comparator.comparingInt((Player p) -> -p.gold));
        for (int k = 0; k < 3; k++) {
            List<Player> sorted = new ArrayList<>(all);
            sorted.sort(orders.get(k).thenComparing(p -> p.id));
            for (int i = 0; i < sorted.size(); i++) places.get(sorted.get(i))[k] = i + 1;
        }
        List<Object> out = new ArrayList<>();
        for (Player p : all) {
            int[] pl = places.get(p);
            out.add(obj("player_id", p.id, "player_nick", p.nick, "player_avatar", p.avatar, "player_level", p.level,
                    "place_rating", pl[0], "place_pets", pl[1], "place_gold", pl[2],
                    "rating", p.rating, "souls", p.owned(), "gold", p.gold));
        }
        return out;
    }

    Object inboxRead(Req q) {
        Player p = me(q);
        msg(p, q.i("ids")).opened = true;
        return obj("player", playerJson(p));
    }

    Object inboxConsume(Req q) {
        Player p = me(q);
        Msg m = msg(p, q.i("ids"));
        p.inbox.remove(m);
        for (Object a : m.awards) applyAward(p, map(a), null);
        return full(p);
    }

    private Msg msg(Player p, int id) {
        for (Msg m : p.inbox) if (m.id == id) return m;
        throw new Fail(NOT_EXISTS, "no message " + id);
    }

    Object chatSend(Req q) {
        Player p = me(q);
        String text = q.s("msg").trim();
        if (text.isEmpty()) throw new Fail(WRONG_PARAM);
        chat.add(obj("message_id", nextId++, "text", text, "player_id", p.id, "player_nick", p.nick,
                "player_avatar", p.avatar, "lat", q.d("lat", p.lat), "lng", q.d("lng", p.lng), "time", now()));
        return obj();
    }

    Object chatList(Req q) {
        Player p = players.get(q.s("player_id"));
        double lat = q.d("lat", p == null ? 0 : p.lat), lng = q.d("lng", p == null ? 0 : p.lng);
        double r = q.d("r", 5000);
        int count = q.has("count") ? q.i("count") : 100;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : chat) {
            double mlat = dbl(m.get("lat")), mlng = dbl(m.get("lng"));
            boolean admin = ((String) m.get("player_nick")).startsWith("[Admin]");
            if (admin) {
                mlat = lat;
                mlng = lng;
            }
            double km = meters(lat, lng, mlat, mlng) / 1000;
            if (km > r) continue;
            Map<String, Object> o = new LinkedHashMap<>(m);
            o.remove("lat");
            o.remove("lng");
            o.put("location", loc(mlat, mlng));
            o.put("distance", km);
            out.add(o);
        }
        while (out.size() > count) out.remove(0);
        return out;
    }

    Object playerPlatform(Req q) {
        Player p = me(q);
        String platformId = q.s("platform_id");
        for (Player o : players.values())
            if (platformId.equals(o.platformId)) {
                if (q.has("name")) o.name = q.s("name");
                return obj("player", playerJson(o)); // already bound: recover that account
            }
        p.platformId = platformId;
        p.guest = false;
        p.name = q.s("name");
        return obj("player", playerJson(p));
    }

    Object playerBuyResources(Req q) {
        Player p = me(q);
        String sku = q.s("resource_sku");
        String[] s = sku.split("\\.");
        if (s.length != 5 || !"for".equals(s[2])) throw new Fail(WRONG_PARAM, "unknown sku " + sku);
        int price = Integer.parseInt(s[3]);
        if ("max_radius".equals(s[1])) {
            if (p.radiusUntil > now()) throw new Fail(ALREADY_EXISTS, "already bought");
            pay(p, price, "crystals".equals(s[4]) ? 1 : 0);
            p.radius = MAX_RADIUS;
            p.radiusLevel = 2;
            p.radiusUntil = now() + 8 * 3600;
            return obj("player", playerJson(p));
        }
        int n = Integer.parseInt(s[0]);
        pay(p, price, "crystals".equals(s[4]) ? 1 : 0);
        switch (s[1]) {
            case "energy": p.energy += n; break;
            case "gold": earnGold(p, n); break;
            case "stone": p.stone += n; break;
            case "wood": p.wood += n; break;
            default: throw new Fail(WRONG_PARAM, "unknown sku " + sku);
        }
        return full(p);
    }

    Object playerIap(Req q) {
        Player p = me(q);
        String sku = q.s("sku");
        int crystals = sku.startsWith("xxl.") ? 1500 : sku.startsWith("xl.") ? 700 : sku.startsWith("l.") ? 300
                : sku.startsWith("m.") ? 120 : sku.startsWith("s.") ? 50 : 0;
        if (crystals == 0) throw new Fail(WRONG_PARAM, "unknown sku " + sku);
        p.crystals += crystals;
        p.vipPoints += crystals;
        while (p.vipPoints >= vipNext(p.vipLevel)) p.vipLevel++;
        return obj("player", playerJson(p));
    }

    Object playerRegister(Req q) {
        Player p = me(q);
        p.nick = checkNick(p, q.s("nick"));
        p.name = q.s("name");
        p.guest = false;
        return obj("player", playerJson(p));
    }

    // ------------------------------------------------------------------------------------------------------------
    // battles (pve and quest battles end through battle_win / battle_lose)

    Object battleInfo(Req q) {
        Player p = me(q);
        Wild w = wild(q.i("pet_id"));
        if (w == null) throw new Fail(NOT_EXISTS, obj("distance", -1));
        double lat = q.d("lat", p.lat), lng = q.d("lng", p.lng);
        int dist = (int) meters(lat, lng, w.lat, w.lng);
        if (dist > radius(p)) throw new Fail(TOO_FAR, obj("distance", dist));
        p.offer.clear();
        p.offerWild = w.id;
        List<Object> enemies = new ArrayList<>();
        Map<String, Object> first = wildJson(w, lat, lng);
        first.put("award", enemyAward(w.typeId, w.level));
        enemies.add(first);
        for (int i = 0; i < w.companions; i++) {
            int type = 1 + (w.typeId + i) % petTypes.size();
            Map<String, Object> c = petBase(nextId++, type, Math.max(1, w.level - 1), 1);
            c.put("portal_id", 0);
            c.put("location", loc(w.lat, w.lng));
            c.put("distance", dist / 1000.0);
            c.put("award", enemyAward(type, Math.max(1, w.level - 1)));
            enemies.add(c);
        }
        for (Object e : enemies) p.offer.put(num(map(e).get("pet_id")), map(e));
        return obj("battle", obj("id", nextId++, "stars", 1 + w.companions, "enemies", enemies));
    }

    Object battleStart(Req q) {
        Player p = me(q);
        List<Pet> squad = squad(p, q.ids("squad"));
        List<Integer> chosen = q.ids("enemies");
        Battle b = new Battle(nextId++, "pve", p.id);
        for (int id : chosen) if (p.offer.containsKey(id)) b.enemies.add(p.offer.get(id));
        if (b.enemies.isEmpty()) throw new Fail(NOT_EXISTS, "no enemies");
        while (b.enemies.size() > 3) b.enemies.remove(3);
        spendEnergy(p, squad);
        b.squad = q.ids("squad");
        b.wildId = p.offerWild;
        b.stars = b.enemies.size();
        battles.put(b.id, b);
        return obj("battle", obj("id", b.id, "stars", b.stars, "enemies", b.enemies), "player", playerJson(p));
    }

    Object battleWin(Req q) {
        Player p = me(q);
        Battle b = battle(p, q.i("battle_id"), "pve", "quest");
        battles.remove(b.id);
        List<Pet> alive = petsById(p, q.ids("squad_alive"));
        int dead = q.ids("squad_dead").size();
        int stars = Math.max(1, 3 - dead);
        for (Map<String, Object> e : b.enemies) applyAward(p, map(e.get("award")), alive);
        if ("pve".equals(b.kind)) catchPets(p, b.enemies);
        if ("quest".equals(b.kind)) {
            questProgress(p, b.questId, Integer.MAX_VALUE);
        } else {
            Wild w = wild(b.wildId);
            if (w != null) wilds.remove(w);
            questEvent(p, "kill", b.enemies.size());
        }
        Map<String, Object> out = full(p);
        out.put("battle", obj("id", b.id, "stars", stars, "enemies", b.enemies));
        return out;
    }

    /** The souls a won wild battle gives for a pet type the player does not own yet go to that pet, which is caught at one star. */
    private void catchPets(Player p, List<Map<String, Object>> enemies) {
        for (Map<String, Object> e : enemies) {
            Pet pet = p.pets.get(num(e.get("pet_type_id")));
            String soul = "soul_" + alias(pet.typeId);
            Object award = map(map(e.get("award")).getOrDefault("loot", obj())).get(soul);
            if (pet.owned() || award == null) continue;
            int n = num(award);
            take(p, soul, n);
            pet.fragments += n;
            if (pet.fragments >= STAR_FRAGMENTS[1]) pet.stars = 1;
        }
    }

    Object battleLose(Req q) {
        Player p = me(q);
        Battle b = battles.get(q.i("battle_id"));
        if (b != null && b.playerId.equals(p.id)) battles.remove(b.id);
        return obj("player", playerJson(p));
    }

    Object battleItem(Req q) {
        Player p = me(q);
        take(p, q.s("loot_id"), 1);
        return obj("loot", lootJson(p));
    }

    // ------------------------------------------------------------------------------------------------------------
    // shop

    Object shopInfo(Req q) {
        Player p = me(q);
        return obj("shop", shopJson(shop(p, q.i("shop_id"))));
    }

    Object shopBuy(Req q) {
        Player p = me(q);
        Map<String, Object> shop = shop(p, q.i("shop_id"));
        Map<String, Object> item = shopItem(shop, "products", q.i("offer_id"));
        if (Boolean.TRUE.equals(item.get("is_purchased"))) throw new Fail(ALREADY_EXISTS, "sold out");
        pay(p, num(item.get("price")), num(item.get("valuta")));
        give(p, (String) item.get("loot_id"), num(item.get("count")));
        item.put("is_purchased", true);
        Map<String, Object> out = full(p);
        out.put("shop", shopJson(shop));
        return out;
    }

    Object shopSell(Req q) {
        Player p = me(q);
        Map<String, Object> shop = shop(p, q.i("shop_id"));
        Map<String, Object> wish = shopItem(shop, "wishes", q.i("wish_id"));
        int count = q.i("count");
        if (count < 1) throw new Fail(WRONG_PARAM);
        take(p, (String) wish.get("loot_id"), count);
        int money = num(wish.get("price")) * count;
        if (num(wish.get("valuta")) == 1) p.crystals += money;
        else earnGold(p, money);
        return full(p);
    }

    Object shopReset(Req q) {
        Player p = me(q);
        int id = q.i("shop_id");
        Map<String, Object> shop = shop(p, id);
        pay(p, num(shop.get("update_price")), num(shop.get("update_valuta")));
        p.shops.remove(id);
        return obj("shop", shopJson(shop(p, id)), "player", playerJson(p));
    }

    private Map<String, Object> shop(Player p, int id) {
        Map<String, Object> shop = p.shops.get(id);
        if (shop != null && num(shop.get("reset_at")) <= now()) shop = null;
        if (shop == null) {
            Object template = map(content.get("shops")).get(String.valueOf(id));
            if (template == null) throw new Fail(NOT_EXISTS, "no shop " + id);
            Map<String, Object> t = map(template);
            shop = obj("name", t.get("name"), "update_valuta", t.get("update_valuta"), "update_price", t.get("update_price"),
                    "reset_at", now() + SHOP_SECONDS);
            for (String key : new String[]{"products", "wishes"}) {
                List<Object> items = new ArrayList<>();
                for (Object o : list(t.get(key))) {
                    Map<String, Object> item = new LinkedHashMap<>(map(o));
                    item.put("id", nextId++);
                    item.put("is_purchased", false);
                    items.add(item);
                }
                shop.put(key, items);
            }
            p.shops.put(id, shop);
        }
        return shop;
    }

    private Map<String, Object> shopJson(Map<String, Object> shop) {
        Map<String, Object> o = new LinkedHashMap<>(shop);
        o.remove("reset_at");
        o.put("left_to_update", Math.max(1, num(shop.get("reset_at")) - now()));
        return o;
    }

    private static Map<String, Object> shopItem(Map<String, Object> shop, String key, int id) {
        for (Object o : list(shop.get(key))) if (num(map(o).get("id")) == id) return map(o);
        throw new Fail(NOT_EXISTS, "no offer " + id);
    }

    // ------------------------------------------------------------------------------------------------------------
    // pets, souls, runes, loot

    Object playerGetPets(Req q) {
        return obj("pets", petsJson(me(q)));
    }

    Object petUpgrade(Req q) {
        Player p = me(q);
        Pet pet = ownPet(p, q.i("pet_id"));
        int count = q.i("count");
        String soul = "soul_" + alias(pet.typeId);
        if (count < 1 || have(p, soul) < count) throw new Fail(WRONG_PARAM, "no souls");
        if (pet.stars >= 5) throw new Fail(OVERFULL, "max stars");
        take(p, soul, count);
        pet.fragments += count;
        while (pet.stars < 5 && pet.fragments >= STAR_FRAGMENTS[pet.stars + 1]) pet.stars++;
        return obj("pets", petsJson(p), "loot", lootJson(p));
    }

    Object playerNewPet(Req q) {
        Player p = me(q);
        int type = q.i("pet_type_id");
        Pet pet = p.pets.get(type);
        if (pet == null) throw new Fail(NOT_EXISTS, "no pet type " + type);
        if (pet.owned()) throw new Fail(ALREADY_EXISTS, "already owned");
        String soul = "soul_" + alias(type);
        if (have(p, soul) < STAR_FRAGMENTS[1]) throw new Fail(NO_ITEMS, "no souls");
        take(p, soul, STAR_FRAGMENTS[1]);
        pet.stars = 1;
        pet.fragments = Math.max(pet.fragments, STAR_FRAGMENTS[1]);
        return obj("pets", petsJson(p), "loot", lootJson(p));
    }

    Object playerProduce(Req q) {
        Player p = me(q);
        int produceId = q.i("produce_id");
        Pet pet = p.pet(produceId / 10);
        if (pet == null || !pet.owned()) throw new Fail(NOT_EXISTS, "no produce " + produceId);
        boolean boost = "1".equals(q.s("boost"));
        if (produceId % 10 == 1) { // free collect of a small potion, locked for an hour after each collect
            if (pet.collectAt > now()) {
                if (!boost) throw new Fail(WRONG_STATE, "locked");
                pay(p, 5, 1);
            }
            give(p, "exp_small", 1);
            pet.collectAt = now() + 3600;
        } else if (produceId % 10 == 2) { // paid craft of 2 souls from a small potion, from level 3
            if (pet.level < 3) throw new Fail(WRONG_STATE, "level");
            if (have(p, "exp_small") < 1) throw new Fail(NO_ITEMS, "no components");
            pay(p, 50, 0);
            take(p, "exp_small", 1);
            give(p, "soul_" + alias(pet.typeId), 2);
        } else {
            throw new Fail(NOT_EXISTS, "no produce " + produceId);
        }
        questEvent(p, "collect", 1);
        return full(p);
    }

    Object playerSetPvpSquad(Req q) {
        Player p = me(q);
        List<Integer> types = q.ids("squad");
        if (types.isEmpty() || types.size() > 3) throw new Fail(NO_SQUAD);
        StringBuilder sb = new StringBuilder();
        for (int t : types) {
            Pet pet = p.pets.get(t);
            if (pet == null || !pet.owned()) throw new Fail(NO_PETS, "pet type " + t + " not owned");
            sb.append(sb.length() == 0 ? "" : ",").append(t);
        }
        p.pvpSquad = sb.toString();
        return obj("player", playerJson(p));
    }

    Object runeCombine(Req q) {
        Player p = me(q);
        Map<String, Object> rune = lootType(q.s("rune_id"));
        int need = num(rune.getOrDefault("combine_count", 0));
        if (rune.get("combine_id") == null || need < 1 || have(p, (String) rune.get("id")) < need)
            throw new Fail(WRONG_PARAM, "not enough runes");
        take(p, (String) rune.get("id"), need);
        give(p, (String) rune.get("combine_id"), 1);
        questEvent(p, "rune", 1);
        return obj("loot", lootJson(p), "quests", questsJson(p));
    }

    Object runeAssign(Req q) {
        Player p = me(q);
        Pet pet = ownPet(p, q.i("pet_id"));
        int slot = slot(q.i("slot"));
        String rune = q.s("rune_id");
        if (!"rune".equals(lootType(rune).get("type"))) throw new Fail(WRONG_PARAM, "not a rune");
        take(p, rune, 1);
        if (pet.runes[slot] != null) give(p, pet.runes[slot], 1);
        pet.runes[slot] = rune;
        return obj("pet", petJson(pet), "loot", lootJson(p));
    }

    Object runeUnassign(Req q) {
        Player p = me(q);
        Pet pet = ownPet(p, q.i("pet_id"));
        int slot = slot(q.i("slot"));
        if (pet.runes[slot] == null) throw new Fail(WRONG_STATE, "empty slot");
        give(p, pet.runes[slot], 1);
        pet.runes[slot] = null;
        return obj("pet", petJson(pet), "loot", lootJson(p));
    }

    Object runeSwap(Req q) {
        Player p = me(q);
        Pet pet = ownPet(p, q.i("pet_id"));
        int a = slot(q.i("slot1")), b = slot(q.i("slot2"));
        String t = pet.runes[a];
        pet.runes[a] = pet.runes[b];
        pet.runes[b] = t;
        return obj("pet", petJson(pet));
    }

    Object lootApply2(Req q) {
        Player p = me(q);
        return applyExp(p, ownPet(p, q.i("pet_id")), q.s("loot_id"));
    }

    Object lootApply(Req q) {
        Player p = me(q);
        Pet pet = p.pets.get(q.i("pet_type_id"));
        if (pet == null || !pet.owned()) throw new Fail(NO_PETS);
        return applyExp(p, pet, q.s("loot_id"));
    }

    private Object applyExp(Player p, Pet pet, String lootId) {
        Map<String, Object> item = lootType(lootId);
        if (!"exp".equals(item.get("type"))) throw new Fail(WRONG_PARAM, "not an exp item");
        take(p, lootId, 1);
        addXp(pet, num(item.getOrDefault("xp", 50)));
        return obj("pets", petsJson(p), "loot", lootJson(p));
    }

    Object lootUse(Req q) {
        Player p = me(q);
        Map<String, Object> draft = lootType(q.s("loot_id"));
        if (!"draft".equals(draft.get("type"))) throw new Fail(WRONG_PARAM, "not a draft");
        if (have(p, (String) draft.get("id")) < 1) throw new Fail(NO_ITEMS);
        Map<String, Object> recipe = map(draft.get("recipe"));
        Map<String, Object> comps = recipe.get("components") == null ? obj() : map(recipe.get("components"));
        for (Map.Entry<String, Object> c : comps.entrySet())
            if (have(p, c.getKey()) < num(c.getValue())) throw new Fail(NO_ITEMS, "no " + c.getKey());
        pay(p, num(draft.getOrDefault("cost", 0)), 0);
        take(p, (String) draft.get("id"), 1);
        for (Map.Entry<String, Object> c : comps.entrySet()) take(p, c.getKey(), num(c.getValue()));
        give(p, (String) recipe.get("loot_id"), num(recipe.get("count")));
        return full(p);
    }

    // ------------------------------------------------------------------------------------------------------------
    // map objects

    Object petSummon(Req q) {
        Player p = me(q);
        double lat = q.d("lat", p.lat), lng = q.d("lng", p.lng);
        pay(p, num(content.get("summon_cost")), 0);
        for (int i = 0; i < 3; i++) addWild(lat, lng, 30 + 25 * i, 60 + 120 * i, 0, i);
        questEvent(p, "summon", 1);
        return obj("player", playerJson(p), "quests", questsJson(p));
    }

    Object petListWild(Req q) {
        Player p = players.get(q.s("player_id"));
        double lat = q.d("lat", p == null ? 0 : p.lat), lng = q.d("lng", p == null ? 0 : p.lng);
        return wildList(lat, lng);
    }

    Object petSpawn(Req q) {
        Wild w = addWild(q.d("lat", 0), q.d("lng", 0), 0, 0, 0, 0);
        w.typeId = petTypes.containsKey(q.i("type")) ? q.i("type") : 1;
        w.level = Math.max(1, q.i("level"));
        w.stars = Math.max(1, Math.min(5, q.i("stars")));
        return obj();
    }

    Object portalCreate(Req q) {
        Player p = me(q);
        double lat = q.d("lat", p.lat), lng = q.d("lng", p.lng);
        for (Map<String, Object> o : portals) {
            Map<String, Object> l = map(o.get("location"));
            if (meters(lat, lng, dbl(l.get("lat")), dbl(l.get("lng"))) < 100) throw new Fail(ALREADY_EXISTS, "portal near");
        }
        pay(p, num(content.get("portal_cost")), 0);
        int id = nextId++;
        portals.add(obj("portal_id", id, "location", loc(lat, lng), "owner_id", p.id));
        addWild(lat, lng, 20, 0, id, 0).stars = 2;
        addWild(lat, lng, 20, 180, id, 1).stars = 2;
        questEvent(p, "portal", 1);
        return obj("player", playerJson(p), "quests", questsJson(p));
    }

    Object portalList(Req q) {
        Player p = players.get(q.s("player_id"));
        return portalList(q.d("lat", p == null ? 0 : p.lat), q.d("lng", p == null ? 0 : p.lng));
    }

    /** Puts a trader, a dungeon, a boss and four wild pets around a place that has none near. */
    private void populate(double lat, double lng) {
        boolean near = false;
        for (Map<String, Object> t : traders)
            if (meters(lat, lng, dbl(t.get("lat")), dbl(t.get("lng"))) < 1000) near = true;
        if (!near) {
            double[] t = offset(lat, lng, 180, 45);
            traders.add(obj("id", nextId++, "shop_id", 2, "icon", "trader", "lat", t[0], "lng", t[1]));
            Dungeon d = new Dungeon();
            d.id = nextId++;
            double[] dl = offset(lat, lng, 250, 135);
            d.lat = dl[0];
            d.lng = dl[1];
            d.expiry = now() + 12 * 3600;
            for (int slot = 1; slot <= 3; slot++) {
                List<Object> pets = new ArrayList<>();
                for (int i = 0; i < slot; i++) pets.add(petBase(nextId++, 1 + (slot + i) % petTypes.size(), 2 * slot, 1));
                d.parts.add(obj("slot", slot, "award", obj("type", slot, "gold", 100 * slot, "exp", 50 * slot), "pets", pets));
            }
            dungeons.add(d);
            Boss b = new Boss();
            b.id = nextId++;
            b.typeId = 5;
            double[] bl = offset(lat, lng, 300, 225);
            b.lat = bl[0];
            b.lng = bl[1];
            b.hp = maxHp(b.typeId, b.level, b.stars);
            bosses.add(b);
        }
        int wildNear = 0;
        for (Wild w : wilds) if (meters(lat, lng, w.lat, w.lng) < 1000) wildNear++;
        if (wildNear == 0) for (int i = 0; i < 4; i++) addWild(lat, lng, 40 + 30 * i, 90 * i, 0, i % 3);
    }

    private Wild addWild(double lat, double lng, double m, double bearing, int portalId, int companions) {
        Wild w = new Wild();
        w.id = nextId++;
        w.typeId = 1 + random.nextInt(petTypes.size());
        w.level = 1 + random.nextInt(3);
        w.stars = 1;
        w.portalId = portalId;
        w.companions = companions;
        double[] l = offset(lat, lng, m, bearing);
        w.lat = l[0];
        w.lng = l[1];
        wilds.add(w);
        return w;
    }

    private Wild wild(int id) {
        for (Wild w : wilds) if (w.id == id) return w;
        return null;
    }

    private List<Object> wildList(double lat, double lng) {
        List<Object> out = new ArrayList<>();
        for (Wild w : wilds) if (meters(lat, lng, w.lat, w.lng) < 2000) out.add(wildJson(w, lat, lng));
        return out;
    }

    private Map<String, Object> wildJson(Wild w, double lat, double lng) {
        Map<String, Object> o = petBase(w.id, w.typeId, w.level, w.stars);
        o.put("portal_id", w.portalId);
        o.put("location", loc(w.lat, w.lng));
        o.put("distance", meters(lat, lng, w.lat, w.lng) / 1000);
        return o;
    }

    private List<Object> portalList(double lat, double lng) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : portals) {
            Map<String, Object> l = map(o.get("location"));
            if (meters(lat, lng, dbl(l.get("lat")), dbl(l.get("lng"))) < 5000)
                out.add(obj("portal_id", o.get("portal_id"), "location", l));
        }
        return out;
    }

    private List<Object> traderList(Req q) {
        double[] at = where(q);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : traders) {
            double tl = dbl(t.get("lat")), tg = dbl(t.get("lng")), m = meters(at[0], at[1], tl, tg);
            if (m < 5000) out.add(obj("id", t.get("id"), "shop_id", t.get("shop_id"), "icon", t.get("icon"),
                    "location", loc(tl, tg), "distance", m / 1000));
        }
        return out;
    }

    private List<Object> dungeonList(Req q) {
        double[] at = where(q);
        List<Object> out = new ArrayList<>();
        for (Dungeon d : dungeons) if (meters(at[0], at[1], d.lat, d.lng) < 5000) out.add(dungeonJson(d));
        return out;
    }

    private List<Object> bossList(Req q) {
        double[] at = where(q);
        List<Object> out = new ArrayList<>();
        for (Boss b : bosses) if (meters(at[0], at[1], b.lat, b.lng) < 5000) out.add(bossJson(b, at[0], at[1]));
        return out;
    }

    private List<Object> regionList(Req q) {
        double[] at = where(q);
        int latN = (int) Math.floor(at[0] / CELL), lngN = (int) Math.floor(at[1] / CELL);
        if (at[0] != 0 || at[1] != 0) townsNear(players.get(q.s("player_id")), latN, lngN); // 0, 0: the client has no fix yet
        List<Object> out = new ArrayList<>();
        for (int i = -1; i <= 1; i++)
            for (int j = -1; j <= 1; j++) out.add(regionJson(region(latN + i, lngN + j)));
        return out;
    }

    private double[] where(Req q) {
        Player p = players.get(q.s("player_id"));
        return new double[]{q.d("lat", p == null ? 0 : p.lat), q.d("lng", p == null ? 0 : p.lng)};
    }

    // ------------------------------------------------------------------------------------------------------------
    // quests

    Object questComplete(Req q) {
        Player p = me(q);
        int id = q.i("quest_id");
        int[] st = p.quests.get(id);
        Map<String, Object> t = questTypes.get(id);
        if (st == null || t == null) throw new Fail(NOT_EXISTS, "no quest " + id);
        if (st[1] == 1 || st[0] < num(t.getOrDefault("parts", 1))) throw new Fail(WRONG_STATE, "not ready");
        st[1] = 1;
        applyAward(p, map(t.get("award")), null);
        if (t.get("set_progress") != null) p.progress = Math.max(p.progress, num(t.get("set_progress")));
        unlockQuests(p);
        return full(p);
    }

    Object questBattleInfo(Req q) {
        Player p = me(q);
        Map<String, Object> t = questTypes.get(q.i("quest_id"));
        if (t == null || t.get("enemies") == null) throw new Fail(NOT_EXISTS, "no quest battle");
        List<Object> enemies = new ArrayList<>();
        for (Object o : list(t.get("enemies"))) {
            Map<String, Object> e = petBase(nextId++, num(map(o).get("type")), num(map(o).get("level")), 1);
            e.put("portal_id", 0);
            e.put("location", loc(p.lat, p.lng));
            e.put("distance", 0);
            e.put("award", enemyAward(num(map(o).get("type")), num(map(o).get("level"))));
            enemies.add(e);
        }
        return obj("battle", obj("id", nextId++, "stars", enemies.size(), "enemies", enemies));
    }

    Object questBattle(Req q) {
        Player p = me(q);
        int id = q.i("quest_id");
        Map<String, Object> t = questTypes.get(id);
        if (t == null || t.get("enemies") == null || !p.quests.containsKey(id)) throw new Fail(NOT_EXISTS, "no quest battle");
        squad(p, q.ids("squad"));
        Battle b = new Battle(nextId++, "quest", p.id);
        b.questId = id;
        b.squad = q.ids("squad");
        List<Object> all = list(t.get("enemies"));
        List<Object> fight = t.get("fight") == null ? null : list(t.get("fight"));
        for (int i = 0; i < all.size(); i++) {
            if (fight != null && !fight.contains((long) i)) continue;
            Map<String, Object> o = map(all.get(i));
            Map<String, Object> e = petBase(nextId++, num(o.get("type")), num(o.get("level")), 1);
            e.put("award", enemyAward(num(o.get("type")), num(o.get("level"))));
            b.enemies.add(e);
        }
        battles.put(b.id, b);
        return obj("battle", obj("id", b.id, "stars", 3, "enemies", b.enemies));
    }

    Object questUpdate(Req q) {
        Player p = me(q);
        int[] st = p.quests.get(q.i("quest_id"));
        if (st == null) throw new Fail(NOT_EXISTS);
        st[0] = Math.max(st[0], q.i("progress"));
        return obj("quests", questsJson(p));
    }

    /** Story quests show the completed ones and the first open one; daily quests always show. */
    private void unlockQuests(Player p) {
        boolean storyOpen = false;
        for (Map<String, Object> t : questTypes.values()) {
            int id = num(t.get("quest_id"));
            if (!"story".equals(t.getOrDefault("mode", "story"))) {
                p.quests.putIfAbsent(id, new int[2]);
            } else if (!storyOpen) {
                p.quests.putIfAbsent(id, new int[2]);
                storyOpen = p.quests.get(id)[1] == 0;
            }
        }
    }

    private void questEvent(Player p, String type, int amount) {
        for (Map.Entry<Integer, int[]> e : p.quests.entrySet()) {
            Map<String, Object> t = questTypes.get(e.getKey());
            if (t == null || e.getValue()[1] == 1 || !type.equals(t.get("type"))) continue;
            if (t.get("params") != null && t.get("enemies") != null) continue; // quest battles count on their own
            questProgress(p, e.getKey(), amount);
        }
    }

    private void questProgress(Player p, int id, int amount) {
        int[] st = p.quests.get(id);
        Map<String, Object> t = questTypes.get(id);
        if (st == null || t == null || st[1] == 1) return;
        st[0] = (int) Math.min(num(t.getOrDefault("parts", 1)), (long) st[0] + amount);
    }

    // ------------------------------------------------------------------------------------------------------------
    // dungeon

    Object dungeonAttack(Req q) {
        Player p = me(q);
        Dungeon d = dungeon(q.i("dungeon_id"));
        Map<String, Object> part = part(d, q.i("slot"));
        if (part.get("player_id") != null)
            throw new Fail(p.id.equals(part.get("player_id")) ? ALREADY_EXISTS : WRONG_STATE, "passed");
        List<Pet> squad = squad(p, q.ids("squad"));
        if (p.crystals < 5) throw new Fail(NO_CRYSTALS);
        spendEnergy(p, squad);
        p.crystals -= 5;
        Battle b = new Battle(nextId++, "dungeon", p.id);
        b.dungeon = d;
        b.slot = q.i("slot");
        for (Object o : list(part.get("pets"))) b.enemies.add(map(o));
        battles.put(b.id, b);
        return obj("battle", obj("id", b.id, "enemies", b.enemies), "player", playerJson(p));
    }

    Object dungeonWin(Req q) {
        Player p = me(q);
        Battle b = battle(p, q.i("battle_id"), "dungeon");
        Map<String, Object> part = part(b.dungeon, b.slot);
        if (part.get("player_id") != null) throw new Fail(WRONG_STATE, "passed");
        battles.remove(b.id);
        int stars = Math.max(1, 3 - q.ids("squad_dead").size());
        part.put("completed", true);
        part.put("player_id", p.id);
        part.put("player_nick", p.nick);
        part.put("stars", stars);
        List<Pet> alive = petsById(p, q.ids("squad_alive"));
        Map<String, Object> award = map(part.get("award"));
        applyAward(p, award, alive);
        boolean all = true;
        for (Map<String, Object> o : b.dungeon.parts) all &= o.get("player_id") != null;
        if (all) applyAward(p, b.dungeon.award, alive);
        questEvent(p, "dungeon", 1);
        List<Object> enemies = new ArrayList<>();
        for (int i = 0; i < b.enemies.size(); i++) {
            Map<String, Object> e = new LinkedHashMap<>(b.enemies.get(i));
            e.put("award", i == 0 ? award : obj("type", 0));
            enemies.add(e);
        }
        Map<String, Object> out = full(p);
        out.put("battle", obj("id", b.id, "stars", stars, "enemies", enemies));
        out.put("dangeon", obj("list", dungeonList(q)));
        return out;
    }

    Object dungeonLose(Req q) {
        Player p = me(q);
        battles.remove(q.i("battle_id"));
        return obj("player", playerJson(p));
    }

    private Dungeon dungeon(int id) {
        for (Dungeon d : dungeons) if (d.id == id) return d;
        throw new Fail(NOT_EXISTS, "no dungeon " + id);
    }

    private static Map<String, Object> part(Dungeon d, int slot) {
        for (Map<String, Object> o : d.parts) if (num(o.get("slot")) == slot) return o;
        throw new Fail(NOT_EXISTS, "no slot " + slot);
    }

    private Map<String, Object> dungeonJson(Dungeon d) {
        List<Object> parts = new ArrayList<>();
        for (Map<String, Object> o : d.parts) {
            Map<String, Object> c = new LinkedHashMap<>(o);
            c.remove("player_id");
            c.putIfAbsent("completed", false);
            parts.add(c);
        }
        return obj("id", d.id, "type", "simple", "level", d.level, "award", d.award, "timeleft", Math.max(1, d.expiry - now()),
                "location", loc(d.lat, d.lng), "cost_crystals", 5, "parts", parts);
    }

    // ------------------------------------------------------------------------------------------------------------
    // trial

    Object trialInfo(Req q) {
        return obj("trial", trialJson(me(q)));
    }

    Object trialStart(Req q) {
        Player p = me(q);
        List<Pet> squad = squad(p, q.ids("squad"));
        StringBuilder sb = new StringBuilder();
        for (Pet pet : squad) sb.append(sb.length() == 0 ? "" : ",").append(pet.id);
        p.trialSquad = sb.toString();
        p.trialStarted = true;
        p.trialPart = 1;
        return obj("trial", trialJson(p));
    }

    Object trialReset(Req q) {
        Player p = me(q);
        pay(p, num(map(content.get("trial")).get("reset_cost")), 1);
        p.trialStarted = false;
        p.trialPart = 1;
        p.trialResets++;
        p.trialSquad = null;
        return obj("trial", trialJson(p), "player", playerJson(p));
    }

    Object trialAttack(Req q) {
        Player p = me(q);
        if (!p.trialStarted) throw new Fail(WRONG_STATE, "not started");
        Map<String, Object> part = map(trialParts().get(p.trialPart - 1));
        Battle b = new Battle(nextId++, "trial", p.id);
        for (Object o : list(trialPartJson(part).get("pets"))) b.enemies.add(map(o));
        b.award = map(part.get("award"));
        battles.put(b.id, b);
        return obj("battle", obj("id", b.id, "enemies", b.enemies, "award", b.award));
    }

    Object trialWin(Req q) {
        Player p = me(q);
        Battle b = battle(p, q.i("battle_id"), "trial");
        battles.remove(b.id);
        applyAward(p, b.award, null);
        p.trialPart++;
        if (p.trialPart > trialParts().size()) {
            p.trialStarted = false;
            p.trialPart = 1;
        }
        Map<String, Object> out = full(p);
        out.put("trial", trialJson(p));
        return out;
    }

    Object trialLose(Req q) {
        Player p = me(q);
        battles.remove(q.i("battle_id"));
        return obj("trial", trialJson(p));
    }

    /** The player level from which the trial tower opens. */
    public int trialLevel() {
        return num(map(content.get("trial")).get("min_level"));
    }

    private List<Object> trialParts() {
        return list(map(content.get("trial")).get("parts"));
    }

    private Map<String, Object> trialPartJson(Map<String, Object> part) {
        List<Object> pets = new ArrayList<>();
        int n = 0;
        for (Object o : list(part.get("pets")))
            pets.add(petBase(900000 + num(part.get("part")) * 10 + n++, num(map(o).get("type")), num(map(o).get("level")), 1));
        return obj("part", part.get("part"), "pets", pets, "award", part.get("award"));
    }

    private Map<String, Object> trialJson(Player p) {
        List<Object> parts = new ArrayList<>();
        for (Object o : trialParts()) parts.add(trialPartJson(map(o)));
        return obj("id", map(content.get("trial")).get("id"), "parts", parts, "squad", p.trialSquad,
                "started", p.trialStarted, "part", p.trialPart, "reset_counts", p.trialResets,
                "reset_cost", map(content.get("trial")).get("reset_cost"));
    }

    // ------------------------------------------------------------------------------------------------------------
    // pvp

    Object pvpFind(Req q) {
        Player p = me(q);
        boolean byDistance = "distance".equals(q.s("sort"));
        List<Player> opponents = new ArrayList<>();
        for (Player o : players.values()) if (o != p && !pvpPets(o).isEmpty()) opponents.add(o);
        opponents.sort(byDistance ? Comparator.comparingDouble((Player o) -> meters(p.lat, p.lng, o.lat, o.lng))
                : Comparator.comparingInt((Player o) -> Math.abs(o.rating - p.rating)));
        List<Object> out = new ArrayList<>();
        for (Player o : opponents) {
            if (out.size() >= 10) break;
            Map<String, Object> j = playerJson(o);
            j.put("distance", meters(p.lat, p.lng, o.lat, o.lng) / 1000);
            j.put("rating_win", ratingWin(p, o));
            j.put("rating_lose", ratingLose(p, o));
            out.add(j);
        }
        return out;
    }

    Object pvpStart(Req q) {
        Player p = me(q);
        Player o = players.get(q.s("enemy_id"));
        if (o == null) throw new Fail(NOT_EXISTS, "no player");
        if (o == p) throw new Fail(WRONG_PARAM, "yourself");
        if (pvpPets(p).isEmpty()) throw new Fail(NO_SQUAD);
        pay(p, 20, 0);
        Battle b = new Battle(nextId++, "pvp", p.id);
        b.enemyId = o.id;
        b.ratingWin = ratingWin(p, o);
        b.ratingLose = ratingLose(p, o);
        for (Pet pet : pvpPets(o)) b.enemies.add(petJson(pet));
        battles.put(b.id, b);
        return obj("pvp", obj("id", b.id, "enemies", b.enemies), "player", playerJson(p));
    }

    Object pvpWin(Req q) {
        Player p = me(q);
        Battle b = battle(p, q.i("pvp_id"), "pvp");
        battles.remove(b.id);
        p.rating += b.ratingWin;
        Player o = players.get(b.enemyId);
        if (o != null) o.rating = Math.max(0, o.rating - b.ratingWin / 2);
        questEvent(p, "pvp", 1);
        return obj("rating", b.ratingWin, "player", playerJson(p), "quests", questsJson(p));
    }

    Object pvpLose(Req q) {
        Player p = me(q);
        Battle b = battle(p, q.i("pvp_id"), "pvp");
        battles.remove(b.id);
        p.rating = Math.max(0, p.rating - b.ratingLose);
        return obj("rating", -b.ratingLose, "player", playerJson(p));
    }

    private List<Pet> pvpPets(Player p) {
        List<Pet> out = new ArrayList<>();
        for (String s : p.pvpSquad.split(",")) {
            if (s.isEmpty()) continue;
            Pet pet = p.pets.get(Integer.parseInt(s));
            if (pet != null && pet.owned()) out.add(pet);
        }
        return out;
    }

    private static int ratingWin(Player p, Player o) {
        return Math.max(5, Math.min(40, 15 + (o.rating - p.rating) / 50));
    }

    private static int ratingLose(Player p, Player o) {
        return Math.max(5, Math.min(40, 15 - (o.rating - p.rating) / 50));
    }

    // ------------------------------------------------------------------------------------------------------------
    // boss

    Object bossAttack(Req q) {
        Player p = me(q);
        Boss boss = null;
        for (Boss b : bosses) if (b.id == q.i("boss_id")) boss = b;
        if (boss == null) throw new Fail(NOT_EXISTS, "no boss");
        if (boss.hp <= 0) throw new Fail(WRONG_STATE, "dead");
        squad(p, q.ids("squad"));
        pay(p, 5, 1);
        Battle b = new Battle(nextId++, "boss", p.id);
        b.boss = boss;
        Map<String, Object> e = bossJson(boss, p.lat, p.lng);
        e.put("award", obj("type", 0, "gold", 50));
        b.enemies.add(e);
        battles.put(b.id, b);
        return obj("battle", obj("id", b.id, "enemies", b.enemies, "award", null), "player", playerJson(p));
    }

    Object bossComplete(Req q) {
        Player p = me(q);
        Battle b = battle(p, q.i("battle_id"), "boss");
        battles.remove(b.id);
        Boss boss = b.boss;
        boolean wasAlive = boss.hp > 0;
        boss.hp = Math.max(0, boss.hp + Math.min(0, q.i("delta")));
        Map<String, Object> award;
        if (wasAlive && boss.hp == 0) {
            boss.winnerName = p.nick;
            boss.winnerAvatar = p.avatar;
            award = obj("type", 4, "gold", 1000, "crystal", 20, "runes", list("rune_might_1", "rune_dur_1"));
        } else {
            award = obj("type", 1, "gold", 50);
        }
        applyAward(p, award, null);
        Map<String, Object> out = full(p);
        out.put("battle", obj("id", b.id, "enemies", b.enemies, "award", award));
        out.put("wild_boss", obj("list", bossList(q)));
        return out;
    }

    private Map<String, Object> bossJson(Boss b, double lat, double lng) {
        Map<String, Object> o = petBase(b.id, b.typeId, b.level, b.stars);
        o.put("runes", list(obj("pet_id", b.id, "rune_id", "rune_might_1", "slot", 0),
                obj("pet_id", b.id, "rune_id", "rune_dur_1", "slot", 1)));
        o.put("location", loc(b.lat, b.lng));
        o.put("distance", meters(lat, lng, b.lat, b.lng) / 1000);
        o.put("hp", b.hp);
        o.put("attack_cost", 5);
        if (b.winnerName != null) {
            o.put("winner_name", b.winnerName);
            o.put("winner_avatar", b.winnerAvatar);
        }
        return o;
    }

    // ------------------------------------------------------------------------------------------------------------
    // buildings and regions

    Object regionBuild(Req q) {
        Player p = me(q);
        Region r = regions.get(q.i("lat_n") + ":" + q.i("lng_n"));
        if (r == null) throw new Fail(NOT_EXISTS, "no region");
        if (r.building != null) throw new Fail(ALREADY_EXISTS, "built");
        Map<String, Object> t = buildingTypes.get(q.s("bid"));
        if (t == null) throw new Fail(WRONG_PARAM, "no building type");
        String id = (String) t.get("id");
        int type = regionType(r);
        if ("sawmill".equals(id) && type != 0 || "quarry".equals(id) && type != 1) throw new Fail(WRONG_PARAM, "wrong ground");
        if (!"townhall".equals(id)) {
            boolean neighbour = false;
            int[][] d = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            for (int[] k : d) {
                Region n = regions.get((r.latN + k[0]) + ":" + (r.lngN + k[1]));
                neighbour |= n != null && p.id.equals(n.ownerId);
            }
            if (!neighbour) throw new Fail(WRONG_STATE, "no owned neighbour");
        }
        payAll(p, t, "cost_", 1);
        build(p, r, t);
        return obj("region", regionJson(r), "player", playerJson(p));
    }

    private void build(Player p, Region r, Map<String, Object> t) {
        Building b = new Building();
        b.id = nextId++;
        b.type = (String) t.get("id");
        b.ownerId = p.id;
        b.durability = num(t.get("max_durability"));
        b.prodStart = now();
        b.countStone = num(t.get("produce_stone"));
        b.countWood = num(t.get("produce_wood"));
        b.region = r;
        r.building = b;
        r.ownerId = p.id;
        buildings.put(b.id, b);
    }

    /**
     * The seeded players' towns around the cell where a player's map is first asked for, as a server shows the towns
     * near you: a town hall each, Mira's with a quarry or sawmill (as the ground allows) south of it. They stand east
     * and north of the player's cell, clear of it and of the cells west and south of it; built cells are left alone.
     */
    private void townsNear(Player p, int latN, int lngN) {
        if (p == null || p.bot || p.townsNear) return;
        p.townsNear = true;
        Object[][] towns = {{"901", -1, 1, "townhall"}, {"902", 1, 1, "townhall"}, {"902", 0, 1, null}, {"903", 1, -1, "townhall"}};
        for (Object[] t : towns) {
            Region r = region(latN + (int) t[1], lngN + (int) t[2]);
            String type = t[3] != null ? (String) t[3] : regionType(r) == 1 ? "quarry" : "sawmill";
            if (r.building == null) build(players.get((String) t[0]), r, buildingTypes.get(type));
        }
    }

    Object buildingPlayer(Req q) {
        Player p = me(q);
        List<Object> out = new ArrayList<>();
        for (Building b : buildings.values()) if (p.id.equals(b.ownerId)) out.add(buildingJson(b));
        return obj("builds", out);
    }

    Object buildingUpgrade(Req q) {
        Player p = me(q);
        Building b = ownBuilding(p, q.i("bid"));
        Map<String, Object> t = buildingTypes.get(b.type);
        if (b.level >= num(t.get("max_level"))) throw new Fail(WRONG_STATE, "max level");
        payAll(p, t, "upgrade_cost_", b.level);
        b.level++;
        b.durability = num(t.get("max_durability")) * b.level;
        return obj("building", buildingJson(b), "player", playerJson(p));
    }

    Object buildingRepair(Req q) {
        Player p = me(q);
        Building b = ownBuilding(p, q.i("bid"));
        Map<String, Object> t = buildingTypes.get(b.type);
        int max = num(t.get("max_durability")) * b.level;
        if (b.durability >= max) throw new Fail(WRONG_STATE, "not damaged");
        payAll(p, t, "repair_cost_", b.level);
        b.durability = max;
        return obj("building", buildingJson(b), "player", playerJson(p));
    }

    Object buildingCollect(Req q) {
        Player p = me(q);
        Building b = ownBuilding(p, q.i("bid"));
        produce(b);
        if (b.countStone + b.countWood == 0) throw new Fail(WRONG_STATE, "nothing to collect");
        p.stone += b.countStone;
        p.wood += b.countWood;
        b.countStone = 0;
        b.countWood = 0;
        return full(p, "building", buildingJson(b));
    }

    Object buildingPet(Req q) {
        Player p = me(q);
        Building b = ownBuilding(p, q.i("bid"));
        Pet pet = ownPet(p, q.i("pet_id"));
        Map<String, Object> t = buildingTypes.get(b.type);
        if (num(t.get("max_pet_count")) < 1 || b.petId > 0) throw new Fail(OVERFULL, "no room");
        if (pet.buildingId > 0) throw new Fail(WRONG_STATE, "pet is in a building");
        if (!t.get("family").equals(map(petTypes.get(pet.typeId)).get("pet_family"))) throw new Fail(WRONG_PARAM, "family");
        b.petId = pet.id;
        pet.buildingId = b.id;
        return obj("building", buildingJson(b), "pets", petsJson(p));
    }

    Object buildingUnpet(Req q) {
        Player p = me(q);
        Building b = ownBuilding(p, q.i("bid"));
        Pet pet = p.pet(b.petId);
        if (pet == null) throw new Fail(WRONG_STATE, "no pet");
        pet.buildingId = -1;
        b.petId = -1;
        return obj("building", buildingJson(b), "pets", petsJson(p));
    }

    Object buildingAttack(Req q) {
        Player p = me(q);
        Region r = regions.get(q.i("lat_n") + ":" + q.i("lng_n"));
        if (r == null || r.building == null) throw new Fail(NOT_EXISTS, "nothing built");
        if (p.id.equals(r.ownerId)) throw new Fail(WRONG_STATE, "own building");
        squad(p, q.ids("squad"));
        Building bd = r.building;
        Battle b = new Battle(nextId++, "build", p.id);
        b.building = bd;
        Player owner = players.get(bd.ownerId);
        Pet guard = owner == null ? null : owner.pet(bd.petId);
        b.enemies.add(guard != null ? petJson(guard) : enemyPet(nextId++, 2, 2 * bd.level));
        // There is no result call for raids: the raid settles here.
        bd.durability = Math.max(0, bd.durability - 10);
        return obj("battle", obj("id", b.id, "enemies", b.enemies));
    }

    private Building ownBuilding(Player p, int id) {
        Building b = buildings.get(id);
        if (b == null) throw new Fail(NOT_EXISTS, "no building " + id);
        if (!p.id.equals(b.ownerId)) throw new Fail(WRONG_STATE, "not yours");
        return b;
    }

    private Region region(int latN, int lngN) {
        return regions.computeIfAbsent(latN + ":" + lngN, k -> {
            Region r = new Region();
            r.latN = latN;
            r.lngN = lngN;
            return r;
        });
    }

    private static int regionType(Region r) {
        return Math.floorMod(r.latN + r.lngN, 2);
    }

    private Map<String, Object> regionJson(Region r) {
        Map<String, Object> o = obj("name", "Region " + r.latN + ":" + r.lngN, "type", regionType(r),
                "l", r.lngN * CELL, "b", r.latN * CELL, "r", (r.lngN + 1) * CELL, "t", (r.latN + 1) * CELL,
                "lat_n", r.latN, "lng_n", r.lngN);
        if (r.building != null) {
            Player owner = players.get(r.ownerId);
            o.put("owner_id", r.ownerId);
            o.put("owner_name", owner == null ? "[deleted]" : owner.nick);
            o.put("building_id", r.building.type);
            o.put("building", buildingJson(r.building));
        }
        return o;
    }

    private void produce(Building b) {
        Map<String, Object> t = buildingTypes.get(b.type);
        long n = (now() - b.prodStart) / 3600;
        if (n <= 0) return;
        b.countStone = (int) Math.min((long) num(t.get("max_stone")) * b.level, b.countStone + n * num(t.get("produce_stone")) * b.level);
        b.countWood = (int) Math.min((long) num(t.get("max_wood")) * b.level, b.countWood + n * num(t.get("produce_wood")) * b.level);
        b.prodStart += n * 3600;
    }

    private Map<String, Object> buildingJson(Building b) {
        produce(b);
        Map<String, Object> t = buildingTypes.get(b.type);
        Map<String, Object> o = obj("id", b.id, "type", b.type, "level", b.level, "owner_id", b.ownerId,
                "max_stone", num(t.get("max_stone")) * b.level, "max_wood", num(t.get("max_wood")) * b.level,
                "count_stone", b.countStone, "count_wood", b.countWood,
                "produce_stone", num(t.get("produce_stone")) * b.level, "produce_wood", num(t.get("produce_wood")) * b.level,
                "produce_period", 3600, "produce_time_left", Math.max(1, 3600 - (now() - b.prodStart)),
                "max_durability", num(t.get("max_durability")) * b.level, "durability", b.durability);
        for (String kind : new String[]{"upgrade_cost_", "repair_cost_"})
            for (String res : new String[]{"gold", "crystal", "wood", "stone"})
                o.put(kind + res, num(t.get(kind + res)) * b.level);
        Player owner = players.get(b.ownerId);
        Pet pet = owner == null ? null : owner.pet(b.petId);
        if (pet != null) o.put("pet", petJson(pet));
        return o;
    }

    // ------------------------------------------------------------------------------------------------------------
    // bazaar

    Object lotList(Req q) {
        Player p = me(q);
        return obj("lots", lotsJson(p, l -> true, q));
    }

    Object lotPlayer(Req q) {
        Player p = me(q);
        return obj("lots", lotsJson(p, l -> l.sellerId.equals(p.id), q));
    }

    Object lotSearch(Req q) {
        Player p = me(q);
        String text = q.s("text").trim().toLowerCase();
        return obj("lots", lotsJson(p, l -> String.valueOf(lootType(l.lootId).get("name")).toLowerCase().contains(text), q));
    }

    Object lotCreate(Req q) {
        Player p = me(q);
        String lootId = q.s("loot_id");
        lootType(lootId);
        int count = q.i("count"), price = q.i("price"), valuta = q.i("valuta"), duration = q.i("duration");
        if (count < 1 || price < 1 || valuta < 0 || valuta > 1 || duration < 0 || duration > 2) throw new Fail(WRONG_PARAM);
        take(p, lootId, count);
        Lot l = addLot(p.id, lootId, count, price, valuta, duration);
        return obj("lot", lotJson(l, p), "loot", lootJson(p), "player", playerJson(p));
    }

    Object lotBuy(Req q) {
        Player p = me(q);
        Lot l = lot(q.i("lot_id"));
        if (l.sellerId.equals(p.id)) throw new Fail(WRONG_STATE, "own lot");
        pay(p, l.price * l.count, l.valuta);
        Player seller = players.get(l.sellerId);
        if (seller != null) {
            if (l.valuta == 1) seller.crystals += l.price * l.count;
            else seller.gold += l.price * l.count;
        }
        give(p, l.lootId, l.count);
        lots.remove(l);
        return full(p);
    }

    Object lotRemove(Req q) {
        Player p = me(q);
        Lot l = lot(q.i("lot_id"));
        if (!l.sellerId.equals(p.id)) throw new Fail(WRONG_STATE, "not yours");
        give(p, l.lootId, l.count);
        lots.remove(l);
        return full(p);
    }

    private Lot addLot(String seller, String lootId, int count, int price, int valuta, int duration) {
        Lot l = new Lot();
        l.id = nextId++;
        l.sellerId = seller;
        l.lootId = lootId;
        l.count = count;
        l.price = price;
        l.valuta = valuta;
        l.duration = duration;
        l.expiry = now() + new int[]{12, 24, 48}[duration] * 3600L;
        lots.add(l);
        return l;
    }

    private Lot lot(int id) {
        expireLots();
        for (Lot l : lots) if (l.id == id) return l;
        throw new Fail(NOT_EXISTS, "no lot " + id);
    }

    private void expireLots() {
        for (Iterator<Lot> it = lots.iterator(); it.hasNext(); ) {
            Lot l = it.next();
            if (l.expiry > now()) continue;
            Player seller = players.get(l.sellerId);
            if (seller != null) give(seller, l.lootId, l.count);
            it.remove();
        }
    }

    private List<Object> lotsJson(Player p, java.util.function.Predicate<Lot> filter, Req q) {
        expireLots();
        String type = q.s("type");
        List<Lot> found = new ArrayList<>();
        for (Lot l : lots) {
            String t = String.valueOf(lootType(l.lootId).get("type"));
            boolean typeOk = type.isEmpty() || type.equals(t)
                    || "other".equals(type) && !t.equals("rune") && !t.equals("soul") && !t.equals("resource");
            if (typeOk && filter.test(l)) found.add(l);
        }
        Comparator<Lot> c = "count".equals(q.s("sort")) ? Comparator.comparingInt((Lot l) -> l.count)
                : Comparator.comparingInt((Lot l) -> l.price);
        found.sort("DESC".equalsIgnoreCase(q.s("order")) ? c.reversed() : c);
        List<Object> out = new ArrayList<>();
        for (Lot l : found) out.add(lotJson(l, p));
        return out;
    }

    private Map<String, Object> lotJson(Lot l, Player p) {
        return obj("id", l.id, "player_id", l.sellerId, "time_left", Math.max(1, l.expiry - now()), "duration", l.duration,
                "loot_id", l.lootId, "valuta", l.valuta, "price", l.price, "count", l.count, "is_owned", l.sellerId.equals(p.id));
    }

    // ------------------------------------------------------------------------------------------------------------
    // players

    private Player me(Req q) {
        Player p = players.get(q.s("player_id"));
        if (p == null) throw new Fail(NOT_EXISTS, "no player " + q.s("player_id"));
        regen(p);
        return p;
    }

    private Player newPlayer(String id) {
        Player p = new Player(id);
        p.nick = "Guest" + id;
        p.progress = newPlayerProgress;
        p.energyAt = now();
        for (int type : petTypes.keySet()) p.pets.put(type, new Pet(nextId++, type));
        Pet first = p.pets.values().iterator().next();
        first.stars = 1;
        first.fragments = STAR_FRAGMENTS[1];
        first.collectAt = now() + 3600;
        p.pvpSquad = String.valueOf(first.typeId);
        p.loot.put("exp_small", 3);
        p.loot.put("rune_might_1", 2);
        p.loot.put("soul_pebble", 5);
        p.loot.put("potion_heal", 1);
        p.loot.put("feather", 2);
        Map<String, Object> w = map(content.get("welcome"));
        p.inbox.add(new Msg(nextId++, (String) w.get("theme"), (String) w.get("text"), now(), list(w.get("awards"))));
        unlockQuests(p);
        players.put(id, p);
        if (newPlayerSetup != null) newPlayerSetup.accept(p);
        return p;
    }

    /** Three other players to fight, rank against and trade with. */
    private void seed() {
        String[] nicks = {"Rook", "Mira", "Tarn"};
        int[] ratings = {1200, 1700, 2100};
        for (int i = 0; i < nicks.length; i++) {
            Player b = newPlayer(String.valueOf(901 + i));
            b.bot = true;
            b.guest = false;
            b.nick = nicks[i];
            b.avatar = i % 2;
            b.rating = ratings[i];
            b.gold = 2000 + 1500 * i;
            b.level = 3 + 2 * i;
            b.progress = 6;
            b.inbox.clear();
            b.lat = 0.01 * (i + 1);
            b.lng = 0.01 * (i + 1);
            StringBuilder squad = new StringBuilder();
            int n = 0;
            for (Pet pet : b.pets.values()) {
                if (n++ > i + 1) break;
                pet.stars = 1 + i;
                pet.fragments = STAR_FRAGMENTS[pet.stars];
                addXp(pet, xpFor(2 + 2 * i));
                if (n <= 3) squad.append(squad.length() == 0 ? "" : ",").append(pet.typeId);
            }
            b.pvpSquad = squad.toString();
        }
        addLot("902", "rune_dur_1", 2, 150, 0, 2);
        addLot("903", "exp_big", 1, 5, 1, 2);
        chat.add(obj("message_id", nextId++, "text", "Welcome! Be kind in the chat.", "player_id", "0",
                "player_nick", "[Admin] Keeper", "player_avatar", 0, "lat", 0.0, "lng", 0.0, "time", now()));
    }

    private void regen(Player p) {
        long t = now();
        if (p.energy >= p.maxEnergy) {
            p.energyAt = t;
        } else {
            long n = (t - p.energyAt) / ENERGY_SECONDS;
            p.energy = (int) Math.min(p.maxEnergy, p.energy + n);
            p.energyAt += n * ENERGY_SECONDS;
        }
        if (p.radiusUntil != 0 && p.radiusUntil <= t) {
            p.radius = BASE_RADIUS;
            p.radiusLevel = 1;
            p.radiusUntil = 0;
        }
    }

    private int radius(Player p) {
        regen(p);
        return p.radius;
    }

    private static int vipNext(int level) {
        return 100 * (level + 1) * (level + 1);
    }

    /** The complete player object plus pets, loot and quests: what most actions answer through AutoAPI. */
    private Map<String, Object> full(Player p, Object... more) {
        Map<String, Object> o = obj("player", playerJson(p), "pets", petsJson(p), "loot", lootJson(p), "quests", questsJson(p));
        o.putAll(obj(more));
        return o;
    }

    Map<String, Object> playerJson(Player p) {
        regen(p);
        List<Object> inbox = new ArrayList<>();
        int unread = 0;
        for (Msg m : p.inbox) {
            inbox.add(obj("id", m.id, "theme", m.theme, "text", m.text, "opened", m.opened ? 1 : 0, "time", m.time, "awards", m.awards));
            if (!m.opened) unread++;
        }
        Map<String, Object> o = obj("player_id", p.id, "nick", p.nick, "name", p.name, "avatar", p.avatar, "is_guest", p.guest,
                "clan_id", p.clanId, "level", p.level, "rating", p.rating, "gold", p.gold, "crystals", p.crystals,
                "stone", p.stone, "wood", p.wood, "curr_level_vip_points", p.vipPoints, "next_level_vip_points", vipNext(p.vipLevel),
                "vip_level", p.vipLevel, "energy", p.energy, "max_energy", p.maxEnergy, "battle_radius", p.radius,
                "battle_radius_level", p.radiusLevel, "battle_radius_duration", Math.max(0, p.radiusUntil - now()),
                "distance", 0, "progress", p.progress, "inbox_total", p.inbox.size(), "inbox_unread", unread,
                "has_trial", p.level >= trialLevel(), "pets", petsJson(p), "inbox", inbox,
                "pet_limits", obj("fire", p.petLimit, "ground", p.petLimit, "water", p.petLimit, "air", p.petLimit, "metal", p.petLimit));
        if (!p.pvpSquad.isEmpty()) o.put("pvp_squad", p.pvpSquad);
        return o;
    }

    // ------------------------------------------------------------------------------------------------------------
    // pets

    private List<Object> petsJson(Player p) {
        List<Object> out = new ArrayList<>();
        for (Pet pet : p.pets.values()) out.add(petJson(pet));
        return out;
    }

    /** PetPlayer (also used as PetEnemy). */
    Map<String, Object> petJson(Pet pet) {
        List<Object> runes = new ArrayList<>();
        for (int s = 0; s < 6; s++) if (pet.runes[s] != null) runes.add(obj("pet_id", pet.id, "rune_id", pet.runes[s], "slot", s));
        int next = Math.min(5, pet.stars + 1);
        String alias = alias(pet.typeId);
        boolean locked = pet.collectAt > now();
        List<Object> produce = list(
                obj("id", pet.id * 10 + 1, "pet_id", pet.id, "level", 1, "count", 1, "price", 0, "time_lock", locked,
                        "time_left", Math.max(0, pet.collectAt - now()), "boost_price", 5,
                        "recipe", obj("id", "collect_" + alias, "loot_id", "exp_small", "count", 1)),
                obj("id", pet.id * 10 + 2, "pet_id", pet.id, "level", 3, "count", 1, "price", 50, "time_lock", false,
                        "recipe", obj("id", "craft_" + alias, "loot_id", "soul_" + alias, "count", 2,
                                "components", obj("exp_small", 1))));
        return obj("pet_id", pet.id, "pet_type_id", pet.typeId, "xp", pet.xp, "level", pet.level, "fragments", pet.fragments,
                "stars", pet.stars, "runes", runes,
                // the xp bar shows the xp gained in this level of what the level takes; the souls bar, fragments of the next star's
                "curr_level_xp", pet.xp - xpFor(pet.level), "next_level_xp", xpFor(pet.level + 1) - xpFor(pet.level),
                "curr_fragments", pet.fragments, "next_fragments", STAR_FRAGMENTS[next],
                "produce", produce, "building_id", pet.buildingId > 0 ? pet.buildingId : null);
    }

    /** PetBase: what wild pets, quest, dungeon and trial enemies are made of. */
    private Map<String, Object> petBase(int id, int typeId, int level, int stars) {
        return obj("pet_id", id, "pet_type_id", typeId, "xp", xpFor(level), "level", level, "fragments", STAR_FRAGMENTS[stars],
                "stars", stars, "runes", list());
    }

    private Map<String, Object> enemyPet(int id, int typeId, int level) {
        Map<String, Object> o = petBase(id, typeId, level, 1);
        o.put("curr_level_xp", xpFor(level));
        o.put("next_level_xp", xpFor(level + 1));
        o.put("curr_fragments", STAR_FRAGMENTS[1]);
        o.put("next_fragments", STAR_FRAGMENTS[2]);
        return o;
    }

    private Map<String, Object> enemyAward(int typeId, int level) {
        return obj("type", 0, "gold", 10 + 15 * level, "exp", 10 + 20 * level, "loot", obj("soul_" + alias(typeId), 1));
    }

    static int xpFor(int level) {
        return 50 * level * (level - 1);
    }

    private static void addXp(Pet pet, int xp) {
        pet.xp += xp;
        while (pet.level < 50 && pet.xp >= xpFor(pet.level + 1)) pet.level++;
    }

    private int maxHp(int typeId, int level, int stars) {
        Map<String, Object> t = petTypes.get(typeId);
        return (int) ((dbl(t.get("durability")) + dbl(t.get("durabilityIncrease")) * (level - 1)) * (1 + 0.1 * stars));
    }

    private String alias(int typeId) {
        return (String) petTypes.get(typeId).get("alias");
    }

    private Pet ownPet(Player p, int petId) {
        Pet pet = p.pet(petId);
        if (pet == null || !pet.owned()) throw new Fail(NO_PETS, "no pet " + petId);
        return pet;
    }

    private static int slot(int s) {
        if (s < 0 || s > 5) throw new Fail(WRONG_PARAM, "slot " + s);
        return s;
    }

    /** The PvE squad (pet ids): 1 to 3 owned pets. */
    private List<Pet> squad(Player p, List<Integer> ids) {
        if (ids.isEmpty() || ids.size() > 3) throw new Fail(NO_SQUAD, "no squad");
        List<Pet> out = new ArrayList<>();
        for (int id : ids) {
            Pet pet = p.pet(id);
            if (pet == null || !pet.owned()) throw new Fail(NO_PETS, "pet " + id + " not owned");
            out.add(pet);
        }
        return out;
    }

    private static List<Pet> petsById(Player p, List<Integer> ids) {
        List<Pet> out = new ArrayList<>();
        for (int id : ids) if (p.pet(id) != null) out.add(p.pet(id));
        return out;
    }

    /** Energy cost of a squad, as the client shows it: level/5 + 1 per pet. */
    private void spendEnergy(Player p, List<Pet> squad) {
        int cost = 0;
        for (Pet pet : squad) cost += pet.level / 5 + 1;
        if (p.energy < cost) throw new Fail(NO_ENERGY, "no energy");
        if (p.energy >= p.maxEnergy) p.energyAt = now();
        p.energy -= cost;
    }

    private Battle battle(Player p, int id, String... kinds) {
        Battle b = battles.get(id);
        if (b == null || !b.playerId.equals(p.id) || !List.of(kinds).contains(b.kind)) throw new Fail(NOT_EXISTS, "no battle " + id);
        return b;
    }

    // ------------------------------------------------------------------------------------------------------------
    // resources, loot, awards

    private Map<String, Object> lootType(String id) {
        Map<String, Object> t = lootTypes.get(id);
        if (t == null) throw new Fail(WRONG_PARAM, "no loot " + id);
        return t;
    }

    int have(Player p, String id) {
        if ("wood".equals(id)) return p.wood;
        if ("stone".equals(id)) return p.stone;
        return p.loot.getOrDefault(id, 0);
    }

    void give(Player p, String id, int n) {
        if ("wood".equals(id)) p.wood += n;
        else if ("stone".equals(id)) p.stone += n;
        else if (lootTypes.containsKey(id)) p.loot.merge(id, n, Integer::sum);
    }

    void take(Player p, String id, int n) {
        if (have(p, id) < n) throw new Fail("wood".equals(id) ? NO_WOOD : "stone".equals(id) ? NO_STONE : NO_ITEMS, "not enough " + id);
        give(p, id, -n);
        if (p.loot.getOrDefault(id, 1) == 0) p.loot.remove(id);
    }

    /** valuta 1 = crystals, else gold. */
    private void pay(Player p, int price, int valuta) {
        if (valuta == 1) {
            if (p.crystals < price) throw new Fail(NO_CRYSTALS, "no crystals");
            p.crystals -= price;
        } else {
            if (p.gold < price) throw new Fail(NO_GOLD, "no gold");
            p.gold -= price;
        }
    }

    /** Pays "<prefix>gold|crystal|wood|stone" of a building type, times a factor, after checking all four. */
    private void payAll(Player p, Map<String, Object> t, String prefix, int factor) {
        int gold = num(t.get(prefix + "gold")) * factor, crystal = num(t.get(prefix + "crystal")) * factor;
        int wood = num(t.get(prefix + "wood")) * factor, stone = num(t.get(prefix + "stone")) * factor;
        if (p.gold < gold) throw new Fail(NO_GOLD);
        if (p.crystals < crystal) throw new Fail(NO_CRYSTALS);
        if (p.stone < stone) throw new Fail(NO_STONE);
        if (p.wood < wood) throw new Fail(NO_WOOD);
        p.gold -= gold;
        p.crystals -= crystal;
        p.stone -= stone;
        p.wood -= wood;
    }

    private void earnGold(Player p, int n) {
        p.gold += n;
        if (n > 0) questEvent(p, "gold", n);
    }

    /** Applies an Award; its exp goes to the player and to the given pets. */
    void applyAward(Player p, Map<String, Object> a, List<Pet> pets) {
        if (a == null) return;
        earnGold(p, num(a.getOrDefault("gold", 0)));
        p.crystals += num(a.getOrDefault("crystal", 0));
        p.rating += num(a.getOrDefault("rating", 0));
        int exp = num(a.getOrDefault("exp", 0));
        if (pets != null) for (Pet pet : pets) addXp(pet, exp);
        p.xp += exp; // the player levels up by the exp of won fights too
        while (p.xp >= 200 * p.level * p.level) p.level++;
        if (a.get("runes") != null) for (Object r : list(a.get("runes"))) give(p, (String) r, 1);
        if (a.get("loot") != null) for (Map.Entry<String, Object> e : map(a.get("loot")).entrySet()) give(p, e.getKey(), num(e.getValue()));
    }

    /** All exp items (always, in content order, even at 0), then every other item the player holds. */
    List<Object> lootJson(Player p) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : lootTypes.values()) {
            String id = (String) t.get("id");
            if ("resource".equals(t.get("type"))) continue;
            int n = p.loot.getOrDefault(id, 0);
            if (n > 0 || "exp".equals(t.get("type"))) out.add(obj("loot_id", id, "count", n));
        }
        return out;
    }

    List<Object> questsJson(Player p) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, int[]> e : p.quests.entrySet()) {
            Map<String, Object> o = new LinkedHashMap<>(questTypes.get(e.getKey()));
            o.remove("set_progress");
            o.remove("enemies");
            o.remove("fight");
            o.put("progress", e.getValue()[0]);
            o.put("completed", e.getValue()[1] == 1);
            out.add(o);
        }
        return out;
    }

    // ------------------------------------------------------------------------------------------------------------
    // small helpers: time, geo, JSON

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, Object> loc(double lat, double lng) {
        return obj("lat", lat, "lng", lng);
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double[] offset(double lat, double lng, double m, double bearingDeg) {
        double b = Math.toRadians(bearingDeg);
        double dLat = m * Math.cos(b) / 111320.0;
        double dLng = m * Math.sin(b) / (111320.0 * Math.max(0.01, Math.cos(Math.toRadians(lat))));
        return new double[]{lat + dLat, lng + dLng};
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<Object> list(Object... v) {
        return new ArrayList<>(List.of(v));
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    static int num(Object o) {
        return o == null ? 0 : (int) ((Number) o).longValue();
    }

    static double dbl(Object o) {
        return o == null ? 0 : ((Number) o).doubleValue();
    }

    static Object toJava(JsonValue v) {
        if (v.isObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (JsonValue c = v.child; c != null; c = c.next) m.put(c.name, toJava(c));
            return m;
        }
        if (v.isArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonValue c = v.child; c != null; c = c.next) l.add(toJava(c));
            return l;
        }
        if (v.isString()) return v.asString();
        if (v.isDouble()) return v.asDouble();
        if (v.isLong()) return v.asLong();
        if (v.isBoolean()) return v.asBoolean();
        return null;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object e : (Collection<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(sb, e);
            }
            sb.append(']');
        } else if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            sb.append(Double.isFinite(d) ? (d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d)) : "0");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            quote(sb, o.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
