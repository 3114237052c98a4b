/*
 * Plays the world map on a device driven through Device, and checks each result twice: on the
 * screen and in the GameServer's player state. Every test starts a new guest first. Helpers such
 * as built and building set up or read server state through ask requests before the map opens.
 * openMap then turns GPS on, opens the map and waits for the wild pets near the fix. Tests that
 * change the shared static Device.server lock it while they do. Each test uses its own latitude
 * offset or region cell.
 */
package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.belreno.game.mvc.vo.DungeonDescriptor;
import com.belreno.game.mvc.vo.RegionVo;
import com.belreno.game.mvc.vo.TraderDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfoBoss;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.belreno.map.util.GeoLocation;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import standin.Device;
import standin.GameServer;

public class MapTest extends GameTestBase {
    /**
     * CELL is the size of a region cell in degrees, as at() uses it; IN is how far inside the
     * cell's south-west corner a test stands.
     */
    static final double CELL = 0.005, IN = 0.0003;
    /**
     * Base position of the map tests; most tests add a latitude offset of their own to it.
     */
    static final double LAT = 55.7512, LNG = 37.6184;

    /**
     * Opens the map with GPS on, then gets this fix (the map asks for what is near before the first fix too); returns
     * once the wild pets near the fix show.
     */
    private void openMap(double lat, double lng) {
        // GPS must be on before the world button is tapped, or the map shows the GPS error that
        // gpsOffShowsTheErrorAndRetryTurnsItOn checks.
        device.gpsOn();
        device.tap("button_world");
        assertTrue(device.screenText(), device.waitFor("button_build"));
        // The map asks for nearby objects before the first fix, so the test waits for those pets
        // first; only then does it send the real fix.
        assertTrue(device.until(() -> !shown(PetInfoWild.class).isEmpty(), 10000));
        device.gps(lat, lng);
        GeoLocation here = new GeoLocation(lat, lng, 0);
        // The pets from the request made before the fix can lie anywhere. Requiring every shown
        // wild pet to be under 2000 m from the fix shows that the list now comes from the fix's
        // own request.
        assertTrue(device.until(() -> !shown(PetInfoWild.class).isEmpty() && shown(PetInfoWild.class).stream()
                .allMatch(o -> GeoLocation.distanceMeters(((PetInfoWild) o).location, here) < 2000), 10000));
    }

    private List<Object> shown(Class<?> type) {
        // Keeps only the shown objects of the given runtime type, in the order the device lists
        // them.
        return device.shownObjects().stream().filter(type::isInstance).collect(Collectors.toList());
    }

    /** How many widgets with this id the visible widget with that id holds. */
    private int inside(String holder, String id) {
        // The holder must be a Group, or the cast throws.
        return count((Group) device.find(holder), id);
    }

    /**
     * Counts depth first through all nested groups under g.
     */
    private static int count(Group g, String id) {
        int n = 0;
        for (Actor a : g.getChildren()) {
            // The second condition skips a child whose parent already bears the same name, so each
            // inflated image is counted once rather than twice.
            if (id.equals(a.getName()) && !id.equals(g.getName())) n++; // an inflated image names its inner image too
            if (a instanceof Group) n += count((Group) a, id);
        }
        return n;
    }

    /** The gold dialog (code 6) shows: it offers gold for the crystals it costs. */
    private boolean goldDialogShows() {
        return device.showsText("Not enough gold. Buy 1000 gold for 20 crystals?");
    }

    /** The GPS position of a test: inside region cell (a, b), IN from its south-west corner. */
    private static double at(int a) {
        // Worked example: at(11560) = 11560 * 0.005 + 0.0003 = 57.8003, a point just inside cell
        // 11560.
        return a * CELL + IN;
    }

    /** Builds through the server's API, as the player did before (the cell must have been seen through map_info). */
    private static void built(GameServer.Player p, int latN, int lngN, String type) {
        // lat_n and lng_n are cell indices, the same numbers at() turns into degrees.
        ask("region_build", "player_id", p.id, "lat_n", latN, "lng_n", lngN, "bid", type);
    }

    private static Map<?, ?> building(GameServer.Player p, String type) {
        // Reads the builds list that building_player returns, and returns the first entry whose
        // type matches.
        for (Object o : (List<?>) ((Map<?, ?>) ask("building_player", "player_id", p.id)).get("builds"))
            if (type.equals(((Map<?, ?>) o).get("type"))) return (Map<?, ?>) o;
        // Null means the player owns no building of that type;
        // buildingWithoutEnoughOfAResourceSaysWhichOne relies on this.
        return null;
    }

    /** Build mode, then a tap in the cell (dLat, dLng) next to the one the player stands in (at its south-west corner). */
    private void tapRegion(double lat, double lng, int dLat, int dLng) {
        // A shown marker_holder means the map is in pet mode, and the build button switches it to
        // build mode.
        if (device.shows("marker_holder")) device.tap("button_build"); // pet mode: to build mode
        device.run(500);
        // The player stands IN past the corner, so a negative offset taps 2 * IN back, which lands
        // IN inside the neighbouring cell. For example at(11600) - 0.0006 = 57.9997, in cell
        // 11599. A zero or positive offset taps the player's own position.
        device.tapMap(lat + (dLat < 0 ? -2 * IN : 0), lng + (dLng < 0 ? -2 * IN : 0));
    }

    // ---- seeing the map ----

    @Test
    public void mapShowsWhatIsAroundTheGpsPositionOnTilesFromTheCache() {
        GameServer.Player player = startAsNewGuest();
        openMap(LAT, LNG);
        // The server's stored position must equal the fix to within 1e-9, which shows the client
        // sent the fix itself.
        assertEquals(LAT, player.lat, 1e-9);
        assertEquals(LNG, player.lng, 1e-9);
        Set<Long> wild = new TreeSet<>();
        // Collects the pet ids the server's pet_list_wild returns for the same point. The next
        // line compares them with the ids the map shows, as sorted sets, so order and duplicates
        // don't matter.
        for (Object o : (List<?>) ask("pet_list_wild", "lat", LAT, "lng", LNG)) wild.add(((Number) ((Map<?, ?>) o).get("pet_id")).longValue());
        assertEquals(wild, shown(PetInfoWild.class).stream().map(o -> ((PetInfoWild) o).pet_id).collect(Collectors.toCollection(TreeSet::new)));
        assertEquals(1, shown(TraderDescriptor.class).size());
        assertEquals(1, shown(DungeonDescriptor.class).size());
        assertEquals(1, shown(PetInfoBoss.class).size());
        // This is the standard Web Mercator tile index at zoom 16 (n = 65536). For LNG: (37.6184 +
        // 180) / 360 * 65536 ≈ 39616.
        int n = 1 << 16, x = (int) ((LNG + 180) / 360 * n);
        double r = Math.toRadians(LAT);
        int y = (int) ((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * n);
        String url = Device.tiles.url() + "16/" + x + "/" + y + ".png";
        // The map keeps a downloaded tile as a local file named by the hash of its URL, so the
        // file's existence shows the tile for the fix was fetched and cached.
        assertTrue(device.until(() -> Gdx.files.local("libgdx-maps/" + url.hashCode()).exists(), 5000));
    }

    @Test
    public void gpsOffShowsTheErrorAndRetryTurnsItOn() {
        GameServer.Player player = startAsNewGuest();
        device.gpsOff();
        device.tap("button_world");
        assertTrue(device.screenText(), device.waitFor("btn_refresh"));
        // The title must be the GPS error text, found through its @s: key.
        assertEquals(drawn("@s:error_gps_title"), device.textOf("title_text"));
        // The test moves the fix before retrying, so the server position it checks after the retry
        // can only come from the refresh.
        device.gps(LAT + 0.2, LNG);
        device.tap("btn_refresh");
        // An exact == on doubles works here because both sides are the same expression, LAT + 0.2.
        assertTrue(device.until(() -> player.lat == LAT + 0.2 && !shown(PetInfoWild.class).isEmpty(), 10000));
    }

    @Test
    public void specialPetsOfTheHabitatShowAndOpenTheirDialog() {
        startAsNewGuest();
        // The server fields are shared with the server's own threads, so they change only under
        // its lock.
        synchronized (Device.server) {
            Device.server.weather = "LIGHT RAIN";
            Device.server.osm = "FOREST";
        }
        try {
            openMap(LAT + 0.4, LNG);
            // In light rain on forest ground, two family icons must show in the special pets
            // holder.
            assertTrue(device.until(() -> device.shows("special_pets_holder") && inside("special_pets_holder", "family") == 2, 5000));
            device.tap("special_pets");
            assertTrue(device.waitFor("list_weather"));
            // The dialog splits those pets by time, location and weather; the counts 1, 0 and 1
            // are what this weather and ground give.
            assertEquals(1, inside("list_time", "family"));
            assertEquals(0, inside("list_location", "family"));
            assertEquals(1, inside("list_weather", "family"));
        } finally {
            // Puts CLEAR and PARK back even when an assertion fails, since Device.server is static
            // and the next test reads it.
            synchronized (Device.server) {
                Device.server.weather = "CLEAR";
                Device.server.osm = "PARK";
            }
        }
    }

    // ---- tapping markers ----

    @Test
    public void wildPetWithinTheBattleRadiusOpensItsBattleInfo() {
        GameServer.Player player = startAsNewGuest();
        openMap(LAT + 0.6, LNG);
        PetInfoWild pet = (PetInfoWild) device.tapMarker(o -> o instanceof PetInfoWild);
        assertTrue(device.screenText(), device.waitFor("button_start_battle"));
        assertTrue(device.waitFor("button_attack")); // the enemies battle_info answered
        // The server records which wild pet it offered for battle; that must be the tapped one.
        assertEquals(pet.pet_id, player.offerWild);
    }

    @Test
    public void wildPetBeyondTheRadiusOffersMoreDistanceWhoseBuyExtendsIt() {
        GameServer.Player player = startAsNewGuest();
        openMap(LAT + 0.8, LNG);
        // 80 m east: the pet the server put 130 m west is 210 m away, beyond the radius of 200
        GeoLocation here = new GeoLocation(LAT + 0.8, LNG + 0.00128, 0);
        device.gps(here.getLatitude(), here.getLongitude());
        device.run(1000);
        // Only a pet farther than the 200 m radius from the new position matches.
        java.util.function.Predicate<Object> far = o -> o instanceof PetInfoWild
                && GeoLocation.distanceMeters(((PetInfoWild) o).location, here) > 200;
        device.tapMarker(far);
        assertTrue(device.screenText(), device.waitFor("button_buy"));
        synchronized (Device.server) {
            player.gold = 999;
        }
        device.tap("button_buy");
        assertTrue(device.until(this::goldDialogShows, 5000));
        device.tap("button_back");
        synchronized (Device.server) {
            player.gold = 2000;
        }
        device.tap("button_buy");
        // The buy button goes away once the purchase succeeds. The radius is then 1000 and the
        // gold has dropped from 2000 to 1000.
        assertTrue(device.until(() -> !device.shows("button_buy"), 5000));
        assertEquals(1000, player.radius);
        assertEquals(1000, player.gold);
        // With the radius now 1000 m, the same far pet opens its battle info.
        device.tapMarker(far);
        assertTrue(device.screenText(), device.waitFor("button_start_battle"));
        assertTrue(device.waitFor("button_attack"));
    }

    @Test
    public void traderOpensItsShop() {
        startAsNewGuest();
        openMap(LAT + 1.0, LNG);
        device.tapMarker(o -> o instanceof TraderDescriptor);
        assertTrue(device.until(() -> "Trader".equals(device.textOf("title_text")), 10000));
    }

    @Test
    public void deadBossShowsWhoDefeatedIt() {
        GameServer.Player player = startAsNewGuest();
        // Takes the first boss from the wild_boss list of a map_info request at the same spot the
        // test will open.
        Map<?, ?> boss = (Map<?, ?>) ((List<?>) ((Map<?, ?>) ((Map<?, ?>) ask("map_info", "player_id", player.id,
                "lat", LAT + 1.2, "lng", LNG)).get("wild_boss")).get("list")).get(0);
        // Player 902 is a second player already on the server; it attacks and finishes the boss so
        // that the boss is dead before the map opens.
        GameServer.Player mira = Device.server.player("902");
        Object battle = ((Map<?, ?>) ((Map<?, ?>) ask("boss_attack", "player_id", mira.id, "boss_id", boss.get("pet_id"),
                "squad", mira.pets.values().iterator().next().id)).get("battle")).get("id");
        // The test passes a large negative delta when it completes the battle.
        ask("boss_complete", "player_id", mira.id, "battle_id", battle, "delta", -1000000);
        Map<?, ?> at = (Map<?, ?>) boss.get("location");
        // Opens the map 0.0003 degrees south of the boss, so the boss marker is near the fix.
        openMap(((Number) at.get("lat")).doubleValue() - 0.0003, ((Number) at.get("lng")).doubleValue());
        device.tapMarker(o -> o instanceof PetInfoBoss);
        assertTrue(device.screenText(), device.waitFor("player_name"));
        // Only the end of the label is checked, so the name must come last in it.
        assertTrue(device.textOf("player_name"), device.textOf("player_name").endsWith("Mira"));
    }

    // ---- summons and portals ----

    @Test
    public void summonBringsWildPetsForItsCost() {
        GameServer.Player player = startAsNewGuest();
        openMap(LAT + 1.4, LNG);
        // The count is taken before the summon, because the summon must add exactly three wild
        // pets.
        int before = shown(PetInfoWild.class).size();
        device.tap("button_dare");
        assertTrue(device.waitFor("button_ok"));
        // The confirm message must name the summon's cost, 200.
        assertTrue(device.textOf("message_text"), device.textOf("message_text").contains("200"));
        device.tap("button_ok");
        assertTrue(device.until(() -> shown(PetInfoWild.class).size() == before + 3, 5000));
        // The gold ends at 1800 after paying for the summon.
        assertEquals(1800, player.gold);
    }

    @Test
    public void portalOpensWhereThePlayerIsButNotNearAnother() {
        GameServer.Player player = startAsNewGuest();
        openMap(LAT + 1.6, LNG);
        Group markers = (Group) device.find("marker_holder");
        // Counts the markers directly; a new portal adds exactly one child to marker_holder.
        int before = markers.getChildren().size;
        device.tap("button_portal-create");
        assertTrue(device.waitFor("button_ok"));
        device.tap("button_ok");
        assertTrue(device.until(() -> markers.getChildren().size == before + 1, 5000));
        // The gold ends at 1700 after one portal.
        assertEquals(1700, player.gold);
        device.tap("button_portal-create");
        device.tap("button_ok");
        // A second portal at the same spot lies near the first, so it is refused and the gold
        // stays at 1700.
        assertTrue(device.until(() -> drawn("@s:fail_portal_near").equals(device.textOf("message_text")), 5000));
        assertEquals(1700, player.gold);
    }

    @Test
    public void summonAndPortalAskForGoldWhenItIsShort() {
        GameServer.Player player = startAsNewGuest();
        openMap(LAT + 1.8, LNG);
        synchronized (Device.server) {
            // 150 gold is below both the summon's and the portal's cost, so each must open the
            // gold dialog without spending.
            player.gold = 150;
        }
        for (String button : new String[] {"button_dare", "button_portal-create"}) {
            device.tap(button);
            device.tap("button_ok");
            assertTrue(button, device.until(this::goldDialogShows, 5000));
            // Closes the gold dialog before the next button, so each loop round starts from the
            // map.
            device.tap("button_back");
        }
        assertEquals(150, player.gold);
    }

    // ---- regions and buildings ----

    @Test
    public void emptyRegionOffersWhatTheAdjacencyRuleAllowsAndBuildsIt() {
        GameServer.Player player = startAsNewGuest();
        // a and b are region cell indices. The player stands in cell (a, b) at 57.8003, 37.7003.
        int a = 11560, b = 7540;
        openMap(at(a), at(b));
        tapRegion(at(a), at(b), 0, 0);
        assertTrue(device.screenText(), device.waitFor("townhall"));
        assertEquals("Region " + a + ":" + b, device.textOf("title"));
        device.tap("quarry");
        // The quarry can't be selected here, since it needs an owned neighbour. The town hall can
        // be selected in an empty region.
        assertFalse(device.shows("selected"));
        device.tap("townhall");
        assertTrue(device.shows("selected"));
        device.tap("button_build");
        // Waits until a RegionVo for this cell with a townhall shows. Then it checks the 1500 gold
        // left and the server's record of the building.
        assertTrue(device.until(() -> shown(RegionVo.class).stream().anyMatch(o -> ((RegionVo) o).latN == a && ((RegionVo) o).lngN == b
                && "townhall".equals(((RegionVo) o).buildingType)), 5000));
        assertEquals(1500, player.gold);
        assertEquals("townhall", building(player, "townhall").get("type"));
    }

    private void assertOffered(String type, boolean offered) {
        device.tap(type);
        // A building counts as offered when tapping it shows its description. The type name
        // doubles as the assertion message.
        assertEquals(type, offered, DESCRIPTIONS.get(type).equals(device.textOf("description")));
    }

    /**
     * Map.of gives an immutable map, and get returns null for any other type, which would throw in
     * assertOffered.
     */
    static final Map<String, String> DESCRIPTIONS = Map.of("townhall", "Claims a region.", "quarry", "Gives stone.",
            "sawmill", "Gives wood.", "home_fire", "A home for fire pets.");

    @Test
    public void otherBuildingsThanATownHallNeedAnOwnedEdgeNeighbourAndTheirGround() {
        GameServer.Player player = startAsNewGuest();
        int a = 11600, b = 7540; // a wood cell; the cells beside it are stone
        // The map_info request first lets the server see the cell, which built needs.
        ask("map_info", "player_id", player.id, "lat", at(a), "lng", at(b));
        built(player, a, b, "townhall");
        openMap(at(a), at(b));
        // The cell south of the town hall shares an edge with it and has stone ground. So the
        // quarry and the fire home are offered there, and the sawmill, which needs wood, is not.
        tapRegion(at(a), at(b), -1, 0);
        assertTrue(device.screenText(), device.waitFor("townhall"));
        assertOffered("sawmill", false);
        assertOffered("quarry", true);
        assertOffered("home_fire", true);
        device.tap("button_close");
        // The south-west cell touches the town hall only at a corner. Only a new town hall is
        // offered there.
        tapRegion(at(a), at(b), -1, -1);
        assertTrue(device.screenText(), device.waitFor("townhall"));
        assertOffered("quarry", false);
        assertOffered("home_fire", false);
        assertOffered("townhall", true);
    }

    @Test
    public void buildingWithoutEnoughOfAResourceSaysWhichOne() {
        GameServer.Player player = startAsNewGuest();
        int a = 11640, b = 7540;
        openMap(at(a), at(b));
        // Each row holds gold, crystals, stone and wood, and is short in exactly one. Row 0 has
        // 499 gold, row 1 has 4 crystals, row 2 has 19 stone and row 3 has 19 wood.
        int[][] short_ = {{499, 200, 50, 50}, {2000, 4, 50, 50}, {2000, 200, 19, 50}, {2000, 200, 50, 19}};
        String[] says = {null, "@s:fail_no_crystals", "@s:fail_no_stone", "@s:fail_no_wood"};
        for (int i = 0; i < says.length; i++) {
            synchronized (Device.server) {
                player.gold = short_[i][0];
                player.crystals = short_[i][1];
                player.stone = short_[i][2];
                player.wood = short_[i][3];
            }
            tapRegion(at(a), at(b), 0, 0);
            assertTrue(device.screenText(), device.waitFor("townhall"));
            device.tap("townhall");
            device.tap("button_build");
            // A null entry marks the gold row. Gold is short, so the gold dialog opens instead of
            // a message.
            String text = says[i] == null ? null : drawn(says[i]);
            if (text == null) {
                assertTrue(device.until(this::goldDialogShows, 5000));
                device.tap("button_back");
            } else {
                assertTrue(text, device.until(() -> text.equals(device.textOf("message_text")), 5000));
                device.tap("button_close");
            }
        }
        // No attempt may have built anything.
        assertEquals(null, building(player, "townhall"));
    }

    @Test
    public void ownBuildingUpgradesAndGivesWhatItProduced() {
        GameServer.Player player = startAsNewGuest();
        int a = 11680, b = 7541; // a stone cell beside a wood one
        ask("map_info", "player_id", player.id, "lat", at(a), "lng", at(b));
        // The town hall in the western cell b - 1 gives the quarry the owned edge neighbour it
        // needs.
        built(player, a, b - 1, "townhall");
        built(player, a, b, "quarry");
        openMap(at(a), at(b));
        tapRegion(at(a), at(b), 0, 0);
        assertTrue(device.screenText(), device.waitFor("btn_collect"));
        assertEquals("Quarry", device.textOf("title"));
        int stone = player.stone;
        device.tap("btn_collect");
        // After collecting, the collect button turns untouchable.
        assertTrue(device.until(() -> device.find("btn_collect").getTouchable() == Touchable.disabled, 5000));
        // One collect gives 5 stone here.
        assertEquals(stone + 5, player.stone);
        device.tap("btn_upgrade");
        // The screen text quotes each label, so the quotes make the match hit the whole level
        // label.
        assertTrue(device.until(() -> device.screenText().contains("\"" + drawn("@s:level 2") + "\""), 5000));
        assertEquals(2, building(player, "quarry").get("level"));
    }

    @Test
    public void petPlacedInItsHomeAndTakenBack() {
        GameServer.Player player = startAsNewGuest();
        int a = 11720, b = 7541;
        ask("map_info", "player_id", player.id, "lat", at(a), "lng", at(b));
        built(player, a, b - 1, "townhall");
        built(player, a, b, "home_fire");
        // This is the player's pet of type id 1.
        GameServer.Pet ember = player.pets.get(1);
        openMap(at(a), at(b));
        tapRegion(at(a), at(b), 0, 0);
        assertTrue(device.screenText(), device.waitFor("button_act"));
        device.tap("button_act");
        assertTrue(device.screenText(), device.waitFor("cards_holder"));
        device.tap("avatar");
        assertTrue(device.until(() -> device.screenText().contains("\"" + drawn("@s:pet_unplace") + "\""), 5000));
        assertEquals(building(player, "home_fire").get("id"), ember.buildingId);
        device.tap("button_act");
        assertTrue(device.until(() -> device.screenText().contains("\"" + drawn("@s:pet_place") + "\""), 5000));
        assertEquals(-1, ember.buildingId);
    }

    @Test
    public void damagedOwnBuildingIsRepairedFromItsDialog() {
        GameServer.Player player = startAsNewGuest();
        int a = 11800, b = 7541;
        ask("map_info", "player_id", player.id, "lat", at(a), "lng", at(b));
        built(player, a, b, "townhall");
        GameServer.Player mira = Device.server.player("902");
        // Player 902's attack damages the town hall before the map opens.
        ask("building_attack", "player_id", mira.id, "lat_n", a, "lng_n", b, "squad", mira.pets.values().iterator().next().id);
        int gold = player.gold, wood = player.wood;
        openMap(at(a), at(b));
        tapRegion(at(a), at(b), 0, 0);
        assertTrue(device.screenText(), device.waitFor("btn_repair"));
        device.tap("btn_repair");
        // A repair brings durability back to 100. Here it costs 100 gold and 5 wood.
        assertTrue(device.until(() -> Integer.valueOf(100).equals(building(player, "townhall").get("durability")), 5000));
        assertEquals(gold - 100, player.gold);
        assertEquals(wood - 5, player.wood);
    }

    @Test
    public void buildingListUpgradesRepairsAndCollects() {
        GameServer.Player player = startAsNewGuest();
        int a = 11760, b = 7541;
        ask("map_info", "player_id", player.id, "lat", at(a), "lng", at(b));
        built(player, a, b - 1, "townhall");
        built(player, a, b, "quarry");
        GameServer.Player mira = Device.server.player("902");
        ask("building_attack", "player_id", mira.id, "lat_n", a, "lng_n", b - 1, "squad", mira.pets.values().iterator().next().id);
        // The attack leaves the town hall at 90 durability, which the list must show as
        // repairable.
        assertEquals(90, building(player, "townhall").get("durability"));
        device.tap("icon_tower");
        assertTrue(device.screenText(), device.waitFor("button_repair"));
        device.tap("button_repair");
        // the row is rebuilt with its repair button off
        assertTrue(device.until(() -> device.find("button_repair").getTouchable() == Touchable.disabled, 5000));
        assertEquals(100, building(player, "townhall").get("durability"));
        device.tap("button_upgrade");
        assertTrue(device.until(() -> Integer.valueOf(2).equals(building(player, "townhall").get("level")), 5000));
        // Switches the list to resource buildings, where the quarry's collect button lies.
        device.tap("filter_res");
        int stone = player.stone;
        device.tap("button_collect");
        assertTrue(device.until(() -> device.find("button_collect").getTouchable() == Touchable.disabled, 5000));
        assertEquals(stone + 5, player.stone);
    }
}
