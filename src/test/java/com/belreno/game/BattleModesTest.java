/*
 * Drives the game through a device object against a game server whose player records the tests
 * read and change directly, with one test per battle mode apart from the wild pet. Each test
 * starts a player whose pets are set by a callback, walks the screens by widget id, and polls with
 * waitFor or until under a time limit, because server replies and battle frames arrive later than
 * the taps. Server fields are changed inside synchronized (Device.server) blocks to provoke each
 * refusal, such as too few crystals, gold or energy, before the successful path runs. The static
 * helpers send requests straight to the server so its view can be compared with what the screen
 * shows.
 */
package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.BattleProxy;
import com.belreno.game.mvc.vo.DungeonDescriptor;
import com.belreno.game.mvc.vo.RegionVo;
import com.belreno.game.mvc.vo.pet.PetInfoBoss;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.belreno.map.util.GeoLocation;
import com.drataro.inflater.widgets.InflatedImageButton;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Device;
import standin.GameServer;

/** The battle modes besides the wild pet: boss, quest battle, dungeon, trial tower, training, PvP, building raid. */
public class BattleModesTest extends GameTestBase {
    /**
     * The place where the map tests open; the two dungeon tests add 0.1 and 0.2 to the latitude,
     * and the raid test works out its own point from a region cell.
     */
    static final double LAT = 54.3012, LNG = 36.1184;

    /** Opens the map with GPS at this place; returns once the markers near it show. */
    private void openMap(double lat, double lng) {
        device.gpsOn();
        device.tap("button_world");
        assertTrue(device.screenText(), device.waitFor("button_build"));
        // Some wild pet must be shown before the GPS moves, which shows the map has loaded markers
        // for the first position.
        assertTrue(device.until(() -> device.shownObjects().stream().anyMatch(o -> o instanceof PetInfoWild), 10000));
        device.gps(lat, lng);
        GeoLocation here = new GeoLocation(lat, lng, 0);
        // Passes only when a boss lies within 1000 m of the new place and every wild pet still
        // shown lies within 2000 m of it, so markers from the first position must have gone before
        // the test taps anything.
        assertTrue(device.screenText(), device.until(() -> device.shownObjects().stream().anyMatch(o -> o instanceof PetInfoBoss
                && GeoLocation.distanceMeters(((PetInfoBoss) o).location, here) < 1000) && device.shownObjects().stream()
                .allMatch(o -> !(o instanceof PetInfoWild) || GeoLocation.distanceMeters(((PetInfoWild) o).location, here) < 2000), 10000));
    }

    /** Opens the squad editor with this button, taps the first free card this many times, and goes back. */
    private void pickSquad(String button, int taps) {
        device.tap(button);
        assertTrue(device.waitFor("cards_holder"));
        device.settle();
        // Index 0 is used on every pass because a tapped card is expected to leave cards_holder,
        // so the next free card moves into first place.
        for (int i = 0; i < taps; i++) device.tap(all("cards_holder", "pet_avatar").get(0));
        device.tap("button_back");
    }

    private boolean enabled(String id) {
        // The cast assumes the id names an InflatedImageButton; an id that is not shown returns
        // false without reaching the cast.
        return device.shows(id) && !((InflatedImageButton) device.find(id)).getButton().isDisabled();
    }

    private BattleProxy battle() {
        // Returns whatever BattleProxy the facade singleton holds under BattleProxy.NAME at the
        // time of the call, so it is only meaningful while a battle is registered.
        return (BattleProxy) GameFacade.getInstance().retrieveProxy(BattleProxy.NAME);
    }

    /** What the server now says of this boss (the first one near the place). */
    private static Map<?, ?> boss(GameServer.Player p, double lat, double lng) {
        // The reply is unwrapped as wild_boss, then list, then element 0, so an empty list throws
        // IndexOutOfBoundsException instead of returning null.
        Map<?, ?> list = (Map<?, ?>) ((Map<?, ?>) ask("boss_list", "player_id", p.id, "lat", lat, "lng", lng)).get("wild_boss");
        return (Map<?, ?>) ((List<?>) list.get("list")).get(0);
    }

    /** Three stout pets of the first three types. */
    private static void three(Map<Integer, GameServer.Pet> pets) {
        // The map is read by type key, so it must hold entries for keys 1, 2 and 3.
        for (int type = 1; type <= 3; type++) own(pets.get(type), 40, 5); // 27 energy of 30 for the three
    }

    @Test
    public void attackABossAndReportTheDamage() {
        GameServer.Player player = start(BattleModesTest::three);
        openMap(LAT, LNG);
        device.tapMarker(o -> o instanceof PetInfoBoss);
        assertTrue(device.screenText(), device.waitFor("hit_points"));
        // The server's hp before any fight is the full value, which is why the label must read it
        // twice, as in 1200/1200.
        int hp = ((Number) boss(player, LAT, LNG).get("hp")).intValue();
        assertEquals(hp + "/" + hp, device.textOf("hit_points"));
        assertEquals("Cog Beetle", device.textOf("enemy_name"));
        assertEquals("5", device.textOf("text_cost"));
        assertEquals(2, all("award", "count").size()); // its two runes
        // Only the first three characters of the localised power text are compared, so whatever
        // the label shows after them is not checked.
        assertTrue(device.textOf("enemies_power").startsWith(drawn("@s:power").substring(0, 3)));

        // no squad: a message and no request
        device.tap("button_start_battle");
        // With no squad picked, the client refuses before sending anything, and the message dialog
        // appears.
        assertTrue(device.waitFor("button_close"));
        assertEquals(drawn("@s:fail_squad_msg"), device.textOf("message_text"));
        device.tap("button_close");

        // no crystals: code 7 shows its dialog and the button works again
        pickSquad("button_squad_edit", 3);
        // Four crystals is one short of the cost of 5 shown in text_cost, so the server answers
        // with its no-crystals refusal.
        synchronized (Device.server) {
            player.crystals = 4;
        }
        // The start button is enabled only once the squad of three has been picked and shown.
        assertTrue(device.until(() -> enabled("button_start_battle"), 5000));
        device.tap("button_start_battle");
        assertTrue(device.waitFor("button_close"));
        assertEquals(drawn("@s:fail_no_crystals"), device.textOf("message_text"));
        device.tap("button_close");
        // After a refusal, the button must not stay disabled, or the player could not try again.
        assertTrue(enabled("button_start_battle"));

        // Ten crystals minus the cost of 5 leaves the 5 that the check after the start expects.
        synchronized (Device.server) {
            player.crystals = 10;
        }
        device.tap("button_start_battle");
        assertTrue(device.screenText(), device.waitFor("pause"));
        assertEquals(5, player.crystals);
        BattleProxy battle = battle();
        // The battle runs on its own for up to 60 s; button_next appears only once the result
        // screen is shown.
        assertTrue(device.screenText(), device.until(() -> device.shows("button_next"), 60000));
        assertTrue(battle.isWin());
        // The delta is the first wild pet's hp now, less its hp at the start; for example, 900
        // left of 1200 gives -300, so a negative delta means damage was dealt.
        int delta = battle.getWildPets().get(0).getHp() - battle.getWildPets().get(0).getInfo().getHp();
        assertTrue(delta < 0);
        // the awards the reply names show
        assertTrue(device.screenText(), device.until(() -> !all("spoil", "icon").isEmpty(), 5000));
        // The server must subtract the same damage, floored at zero: hp 1200 with delta -300 gives
        // 900, while a delta of -1500 gives 0, not -300.
        assertEquals(Math.max(0, hp + delta), ((Number) boss(player, LAT, LNG).get("hp")).intValue());
        device.tap("button_next");
        // After the result, the map with its build button is back.
        assertTrue(device.waitFor("button_build"));
    }

    /** The dungeon near this place as the server lists it. */
    private static Map<?, ?> dungeon(GameServer.Player p, double lat, double lng) {
        // The reply key is spelled dangeon, and the first dungeon in its list is taken; an empty
        // list throws.
        Map<?, ?> list = (Map<?, ?>) ((Map<?, ?>) ask("dungeon_list", "player_id", p.id, "lat", lat, "lng", lng)).get("dangeon");
        return (Map<?, ?>) ((List<?>) list.get("list")).get(0);
    }

    private static Map<?, ?> part(Map<?, ?> dungeon, int slot) {
        // Slots are numbered from 1, so slot 1 reads element 0 of parts.
        return (Map<?, ?>) ((List<?>) dungeon.get("parts")).get(slot - 1);
    }

    private void openDungeon(double lat, double lng) {
        openMap(lat, lng);
        // The tap goes to the first marker whose object is a DungeonDescriptor, so the nearest one
        // is not singled out.
        device.tapMarker(o -> o instanceof DungeonDescriptor);
        assertTrue(device.screenText(), device.waitFor("part_list"));
        device.settle();
    }

    @Test
    public void winADungeonPart() {
        GameServer.Player player = start(BattleModesTest::three);
        openDungeon(LAT + 0.1, LNG);
        // The %s in the disappear_after text becomes a pattern that accepts 12:00:00 or 11:59 and
        // any seconds, which a dungeon less than a minute into its twelve hours would show.
        assertTrue(device.textOf("dung_time"), device.textOf("dung_time").matches(drawn("@s:disappear_after").replace("%s", "(11:59:\\d\\d|12:00:00)")));
        assertEquals(3, all("part_list", "button_attack").size());
        // A null check on the first cost label makes a missing label fail as a mismatch rather
        // than a NullPointerException.
        assertEquals("5", all("part_list", "label_cost").get(0) == null ? null : ((com.drataro.inflater.widgets.InflatedLabel) all("part_list", "label_cost").get(0)).getText().toString());
        pickSquad("button_squad_edit", 3);
        assertTrue(device.until(() -> all("user_pets", "pet_avatar").size() == 3, 5000));
        // The crystals are read before the tap so that the cost of 5 can be checked once the
        // battle has started.
        int crystals = player.crystals;
        device.tap(all("part_list", "button_attack").get(0));
        assertTrue(device.screenText(), device.waitFor("pause"));
        assertEquals(crystals - 5, player.crystals);
        // The gold label reads +100 only once the win reply has been shown, so it also marks the
        // end of the battle.
        assertTrue(device.screenText(), device.until(() -> "+100".equals(device.textOf("label_gold")), 60000));
        assertEquals("+50", device.textOf("label_xp"));
        // The server must now record slot 1 as completed and credit this player's nick.
        Map<?, ?> part = part(dungeon(player, LAT + 0.1, LNG), 1);
        assertEquals(true, part.get("completed"));
        assertEquals(player.nick, part.get("player_nick"));
        device.tap("button_next");
        // Leaving the result screen returns to the map, and the dungeon marker has to be shown
        // again before it can be tapped.
        assertTrue(device.until(() -> device.shownObjects().stream().anyMatch(o -> o instanceof DungeonDescriptor), 10000));
        // the part is passed: the dungeon shows who passed it and offers the other two
        device.tapMarker(o -> o instanceof DungeonDescriptor);
        // The reopened dungeon shows the nick of the player who passed it, and attack buttons
        // remain only on the two parts not yet passed.
        assertTrue(device.screenText(), device.until(() -> player.nick.equals(device.textOf("player_name")), 5000));
        assertEquals(2, all("part_list", "button_attack").size());
    }

    @Test
    public void dungeonAttackRefusals() {
        GameServer.Player player = start(BattleModesTest::three);
        // A second player, with id 902, on the server; this test has it pass a part, and other
        // tests use it as an opponent or a building owner.
        GameServer.Player mira = Device.server.player("902");
        double lat = LAT + 0.2;
        openDungeon(lat, LNG);
        // code 9: no squad
        device.tap(all("part_list", "button_attack").get(0));
        assertTrue(device.waitFor("button_close"));
        assertEquals(drawn("@s:fail_squad_msg"), device.textOf("message_text"));
        device.tap("button_close");
        // One pet is enough; these attempts only have to reach the server's refusals.
        pickSquad("button_squad_edit", 1);
        assertTrue(device.screenText(), device.until(() -> all("user_pets", "pet_avatar").size() == 1, 5000));
        // Expected messages in loop order: no crystals, a part passed by someone else, and a part
        // passed by this player.
        String[] says = {"@s:fail_no_crystals", "@s:dungeon_already_passed", "@s:dungeon_you_passed"};
        // With i = 0 there are 4 crystals, one short of the cost; with i = 1 the other player
        // passes slot 1 by direct requests; with i = 2 this player passes slot 2 the same way.
        // Each pass then taps the button of the slot concerned.
        for (int i = 0; i < 3; i++) {
            synchronized (Device.server) {
                // From i = 1 on, 200 crystals keep the cost out of the way, so only the
                // passed-part refusals can appear.
                player.crystals = i == 0 ? 4 : 200;
            }
            Map<?, ?> d = dungeon(player, lat, LNG);
            if (i > 0) { // part i passed behind the screen, by another player or by this one
                GameServer.Player who = i == 1 ? mira : player;
                // An attack request opens a battle on the server, and its id is needed to report
                // the win; the squad is the id of whichever pet the who.pets iterator gives first.
                Object id = ((Map<?, ?>) ((Map<?, ?>) ask("dungeon_attack", "player_id", who.id, "dungeon_id", d.get("id"), "slot", i,
                        "squad", who.pets.values().iterator().next().id)).get("battle")).get("id");
                // A win is reported with empty alive and dead lists, which is enough for the
                // server to mark the slot as passed.
                ask("dungeon_win", "player_id", who.id, "dungeon_id", d.get("id"), "slot", i, "battle_id", id, "squad_alive", "", "squad_dead", "");
            }
            // The direct server calls do not reload the list on screen, so all three buttons stay:
            // index i - 1 is still slot i, giving index 0 for slot 1 and index 1 for slot 2.
            device.tap(all("part_list", "button_attack").get(i == 0 ? 0 : i - 1));
            assertTrue(device.waitFor("button_close"));
            assertEquals(drawn(says[i]), device.textOf("message_text"));
            device.tap("button_close");
        }
        // code 5: no energy opens the energy dialog
        synchronized (Device.server) {
            // Energy 0 with crystals still at 200 leaves only the energy refusal for the untouched
            // slot 3.
            player.energy = 0;
        }
        device.tap(all("part_list", "button_attack").get(2));
        assertTrue(device.screenText(), device.waitFor("button_buy"));
        // The energy dialog opens in place of a battle, so the pause button of the arena must not
        // appear.
        assertFalse(device.shows("pause"));
    }

    private String label(Actor a) {
        // The cast assumes the actor is an InflatedLabel.
        return ((com.drataro.inflater.widgets.InflatedLabel) a).getText().toString();
    }

    @Test
    public void trialTowerStartWinAndReset() {
        // Servers start first so that newPlayerSetup is in place before startAsNewGuest creates
        // the player.
        Device.startServers();
        Device.server.newPlayerSetup = p -> {
            three(p.pets);
            // The player is put exactly at the trial level; the next test shows that a lower level
            // is turned away.
            p.level = Device.server.trialLevel();
        };
        GameServer.Player player = startAsNewGuest();
        device.tap("button_trials_tower");
        // Five levels are laid out, and only the first has an attack button at the start.
        assertTrue(device.screenText(), device.until(() -> all("parts", "button_attack").size() == 1, 10000));
        assertEquals(5, all("parts", "level").size());
        assertEquals(drawn("@s:trial_start"), device.textOf("text_state"));
        assertFalse(device.shows("trial_state"));
        // no squad yet: the state button opens the trial squad
        device.tap("button_state");
        // With no trial squad, button_state opens the squad editor, so the picks are made here and
        // not through pickSquad.
        assertTrue(device.waitFor("cards_holder"));
        device.settle();
        for (int i = 0; i < 3; i++) device.tap(all("cards_holder", "pet_avatar").get(0));
        device.tap("button_back");
        assertTrue(device.until(() -> all("user_creep_holder", "pet_avatar").size() == 3, 5000));
        assertTrue(device.idle(5000)); // trial_info's reply rebuilds the parts
        // the first part's attack asks first, then starts and attacks
        device.tap(all("parts", "button_attack").get(0));
        // The first attack asks for a confirmation before the trial is started on the server.
        assertTrue(device.screenText(), device.waitFor("button_ok"));
        device.tap("button_ok");
        assertTrue(device.screenText(), device.waitFor("pause"));
        // The server has recorded the start and stores the squad as comma-separated ids, three of
        // them here.
        assertTrue(player.trialStarted);
        assertEquals(3, player.trialSquad.split(",").length);
        int gold = player.gold;
        assertTrue(device.screenText(), device.until(() -> device.shows("button_next"), 60000));
        assertEquals(1, all("award", "count").size());
        // Winning moves the server to part 2 and adds 100 gold; the wait is needed because the
        // server records the win after the result screen appears.
        assertTrue(device.until(() -> player.trialPart == 2, 5000));
        assertEquals(gold + 100, player.gold);
        device.tap("button_next");
        assertTrue(device.screenText(), device.until(() -> device.shows("trial_state"), 10000));
        assertEquals(drawn("@s:trial_reset"), device.textOf("text_state"));
        // Once a part is won, the state button turns into a reset that costs 20 crystals, and the
        // squad can no longer be edited.
        assertEquals("20", device.textOf("text_reset_cost"));
        assertFalse(device.shows("button_squad_edit"));
        // reset: code 7 without the crystals, else back to the start
        synchronized (Device.server) {
            // Nineteen is one short of the reset cost of 20.
            player.crystals = 19;
        }
        device.tap("button_state");
        assertTrue(device.waitFor("button_close"));
        assertEquals(drawn("@s:fail_no_crystals"), device.textOf("message_text"));
        device.tap("button_close");
        synchronized (Device.server) {
            player.crystals = 20;
        }
        device.tap("button_state");
        assertTrue(device.until(() -> !device.shows("trial_state"), 5000));
        assertEquals(drawn("@s:trial_start"), device.textOf("text_state"));
        synchronized (Device.server) {
            assertFalse(player.trialStarted);
            assertEquals(1, player.trialPart);
            // A reset clears the start, returns to part 1, and spends all 20 crystals.
            assertEquals(0, player.crystals);
        }
    }

    @Test
    public void trialTowerIsClosedToANewPlayer() {
        GameServer.Player player = startAsNewGuest();
        // A fresh guest is below the trial level, which is the condition the refusal needs.
        assertTrue(player.level < Device.server.trialLevel());
        device.tap("button_trials_tower");
        assertTrue(device.waitFor("button_close"));
        assertEquals(drawn("@s:trial_low_level"), device.textOf("message_text"));
        device.tap("button_close");
        // After the refusal the tower screen has not opened, and the button that leads to it is
        // still shown.
        assertFalse(device.shows("parts"));
        assertTrue(device.shows("button_trials_tower"));
    }

    @Test
    public void pvpAgainstTheNearestRatingRaisesTheLeague() {
        // One pet is owned, and its id 1 alone makes up the PvP squad.
        GameServer.Player player = start(pets -> own(pets.get(1), 40, 5));
        synchronized (Device.server) {
            player.rating = 1590;
            player.pvpSquad = "1";
        }
        GameServer.Player mira = Device.server.player("902");
        device.tap("button_pvp");
        assertTrue(device.screenText(), device.until(() -> !all("opponents_list", "button_attack").isEmpty(), 10000));
        // At a rating of 1590 the text shows the novice league and the figure 1000 for it.
        assertEquals(drawn("@s:your_rating_league").replace("%d", "1000").replace("%s", drawn("@s:rating_novice")), device.textOf("rating_text"));
        // the global list, nearest rating first, has no distances; the local one has
        device.tap("button_global");
        // The global list is shown once ratings appear and distances do not.
        assertTrue(device.until(() -> device.shows("user_rating") && !device.shows("user_distance"), 5000));
        assertTrue(device.idle(5000));
        // The rating closest to 1590 puts the player with id 902, at 1700, at the top.
        assertEquals(mira.nick, label(all("opponents_list", "user_name").get(0)));
        assertEquals("1700", label(all("opponents_list", "user_rating").get(0)));
        // code 6: no gold for the fight
        synchronized (Device.server) {
            // Nineteen gold is one short of the fight, which costs 20, as the gold falling from 20
            // to 0 shows.
            player.gold = 19;
        }
        device.tap(all("opponents_list", "button_attack").get(0));
        // Gold that falls short does not use the message dialog; it opens an offer to buy gold,
        // closed here with button_back.
        assertTrue(device.screenText(), device.until(() -> device.showsText("Not enough gold. Buy 1000 gold for 20 crystals?"), 5000));
        device.tap("button_back");
        synchronized (Device.server) {
            player.gold = 20;
        }
        int miraRating = mira.rating;
        device.tap(all("opponents_list", "button_attack").get(0));
        assertTrue(device.screenText(), device.waitFor("pause"));
        // The enemy side is built from the opponent's PvP squad, one pet per comma-separated id.
        assertEquals(mira.pvpSquad.split(",").length, battle().getWildPets().size); // the opponent's squad
        // The rating label can read +0 or be empty before the reply arrives, so the wait asks for
        // a non-zero value.
        assertTrue(device.screenText(), device.until(() -> device.shows("label_rating") && !"+0".equals(device.textOf("label_rating"))
                && device.textOf("label_rating") != null, 60000));
        // substring(1) drops the leading sign, so +17 parses as 17.
        int won = Integer.parseInt(device.textOf("label_rating").substring(1));
        // The division is on integers: 110 / 50 is 2, so 15 + 2 gives 17.
        assertEquals(17, won); // 15 + (1700 - 1590) / 50
        synchronized (Device.server) {
            assertEquals(1590 + won, player.rating);
            // The opponent loses half the gain, again with integer division: 17 / 2 takes 8 off
            // her rating.
            assertEquals(miraRating - won / 2, mira.rating);
            assertEquals(0, player.gold);
        }
        device.tap("button_next");
        // The new rating of 1590 + 17 = 1607 moves the player into the adept league.
        assertTrue(device.screenText(), device.until(() -> drawn("@s:your_rating_league").replace("%d", "1607")
                .replace("%s", drawn("@s:rating_adept")).equals(device.textOf("rating_text")), 10000));
        // 393 is 2000 - 1607, so the text counts down to a next step at 2000.
        assertEquals(drawn("@s:next_rating").replace("%d", "393"), device.textOf("next_rating_text"));
    }

    @Test
    public void trainingFightsAChosenEnemyWithNoServerCall() {
        start(BattleModesTest::three);
        device.tap("training_screen");
        // Five-star widgets appear in enemy_creep_holder only once the training enemies have been
        // laid out.
        assertTrue(device.screenText(), device.until(() -> !all("enemy_creep_holder", "star_5").isEmpty(), 10000));
        // the enemies: just one, from the editor that offers the whole catalogue
        device.tap("button_enemy_edit");
        assertTrue(device.waitFor("cards_holder"));
        device.settle();
        while (all("squad_holder", "pet_avatar").size() > 0) device.tap(all("squad_holder", "pet_avatar").get(0));
        // Once the preset enemies are cleared from squad_holder, the catalogue lists each of the
        // five pet types.
        assertEquals(5, all("cards_holder", "pet_avatar").size()); // the five types of the stand-in's content, none owned
        device.tap(all("cards_holder", "pet_avatar").get(0));
        device.tap("button_back");
        assertTrue(device.until(() -> all("enemy_creep_holder", "star_5").size() == 1, 5000));
        // stars 1 to 5 by a tap; the level stays within 1 and 50
        com.belreno.game.mvc.vo.pet.PetInfo enemy = ((com.belreno.game.mvc.proxy.TrainingProxy) GameFacade.getInstance()
                .retrieveProxy("TrainingProxy")).getSquad().get(0);
        // The enemy is read from TrainingProxy's squad, so its stars and level can be checked
        // straight on the PetInfo behind the widgets.
        device.tap("star_5");
        assertEquals(5, enemy.stars);
        device.tap("star_1");
        assertEquals(1, enemy.stars);
        // Starting at 49, two taps reach 50 and stay there; this shows the upper limit holds.
        enemy.level = 49;
        for (int i = 0; i < 2; i++) device.tap("button_level_up");
        assertEquals(50, enemy.level);
        assertEquals("50", device.textOf("text_level"));
        // Starting at 2, two taps reach 1 and stay there; this shows the lower limit holds.
        enemy.level = 2;
        for (int i = 0; i < 2; i++) device.tap("button_level_down");
        assertEquals(1, enemy.level);

        pickSquad("button_squad_edit", 3);
        assertTrue(device.until(() -> all("user_creep_holder", "pet_avatar").size() == 3, 5000));
        // Waiting for the device to go idle lets the squad's own requests finish before the call
        // counts are copied.
        assertTrue(device.idle(5000));
        // Per-request counts on the server are copied before the battle, so any request the
        // training fight makes would show up as a difference.
        Map<String, Integer> calls;
        synchronized (Device.server) {
            calls = new HashMap<>(Device.server.calls);
        }
        device.tap("button_start_battle");
        assertTrue(device.screenText(), device.waitFor("pause"));
        // The training result comes as a message dialog with the win title, not the result screen
        // with button_next.
        assertTrue(device.screenText(), device.until(() -> drawn("@s:exciting_battle").equals(device.textOf("message_text")), 60000));
        assertEquals(drawn("@s:win_title"), device.textOf("title_text"));
        device.tap("button_close");
        assertTrue(device.waitFor("button_enemy_edit"));
        synchronized (Device.server) {
            // Location and chat requests are taken out of both copies before they are compared, so
            // only the other requests must be unchanged.
            calls.keySet().removeIf(k -> k.startsWith("player_send_location") || k.startsWith("chat"));
            Map<String, Integer> now = new HashMap<>(Device.server.calls);
            now.keySet().removeIf(k -> k.startsWith("player_send_location") || k.startsWith("chat"));
            assertEquals(calls, now);
        }
    }

    @Test
    public void questBattleFromTheStoryIsReportedAsAPveWin() {
        GameServer.Player player = start(BattleModesTest::three);
        device.tap("button_story");
        // The story opens with the details of its first quest, which has to be First Fight.
        assertTrue(device.screenText(), device.until(() -> "First Fight".equals(device.textOf("details_title")), 10000));
        device.tap("button_go");
        // The quest shows three enemies, but the battle fights only one of them, as the check
        // after the start shows.
        assertTrue(device.screenText(), device.until(() -> all("enemy_creep_holder", "pet_avatar").size() == 3, 10000));
        pickSquad("button_squad_edit", 3);
        assertTrue(device.until(() -> enabled("button_start_battle") && all("user_creep_holder", "pet_avatar").size() == 3, 5000));
        device.tap("button_start_battle");
        assertTrue(device.screenText(), device.waitFor("pause"));
        assertEquals(1, battle().getWildPets().size); // the quest names the one to fight
        // The gold label shows a placeholder containing ... until the reply arrives, so the wait
        // asks for it without one.
        assertTrue(device.screenText(), device.until(() -> device.shows("label_gold") && !device.textOf("label_gold").contains("..."), 60000));
        synchronized (Device.server) {
            // The server's record for quest 1 must have its first entry set to 1 after the win is
            // reported.
            assertEquals(1, player.quests.get(1)[0]);
        }
        device.tap("button_next");
        assertTrue(device.waitFor("button_build"));
    }

    /** The durability the server gives this player's building. */
    private static int durability(GameServer.Player p, int building) {
        for (Object o : (List<?>) ((Map<?, ?>) ask("building_player", "player_id", p.id)).get("builds"))
            if (((Number) ((Map<?, ?>) o).get("id")).intValue() == building) return ((Number) ((Map<?, ?>) o).get("durability")).intValue();
        // -1 means the player has no building with that id in the server's list.
        return -1;
    }

    @Test
    public void raidingAForeignBuildingFightsAndEndsAtHome() {
        start(BattleModesTest::three);
        GameServer.Player mira = Device.server.player("902");
        int a = 10860, b = 7220; // a region cell of the map: lat a * 0.005, lng b * 0.005
        // Adding 0.0003 puts the point just inside the cell: 10860 * 0.005 + 0.0003 gives a
        // latitude of 54.3003.
        double lat = a * 0.005 + 0.0003, lng = b * 0.005 + 0.0003;
        // the PvE squad, picked on the training screen
        device.tap("training_screen");
        assertTrue(device.waitFor("button_squad_edit"));
        // The PvE squad is picked on the training screen, and the raid fights with it.
        pickSquad("button_squad_edit", 3);
        assertTrue(device.until(() -> all("user_creep_holder", "pet_avatar").size() == 3, 5000));
        device.tap("button_back");
        assertTrue(device.waitFor("button_world"));
        openMap(lat, lng);
        if (device.shows("marker_holder")) device.tap("button_build");
        // the server shows Mira's town east of the player: her quarry in the cell beside the player's
        assertTrue(device.screenText(), device.until(() -> device.shownObjects().stream().anyMatch(o -> o instanceof RegionVo
                && ((RegionVo) o).latN == a && ((RegionVo) o).lngN == b + 1 && mira.id.equals(((RegionVo) o).ownerId)), 10000));
        RegionVo region = (RegionVo) device.shownObjects().stream().filter(o -> o instanceof RegionVo
                && ((RegionVo) o).latN == a && ((RegionVo) o).lngN == b + 1).findFirst().get();
        assertEquals("quarry", region.buildingType);
        // Runs the device for 500 before tapping the map, so the tap lands on a map that has been
        // drawn.
        device.run(500);
        // The tap lands at the same latitude, 0.0003 inside the neighbouring cell: 7221 * 0.005 +
        // 0.0003.
        device.tapMap(lat, (b + 1) * 0.005 + 0.0003);
        assertTrue(device.screenText(), device.until(() -> device.shows("btn_collect"), 10000));
        // Both sides go through drawn, so the caption is compared with the rob_it text after any
        // lookup is resolved.
        assertEquals(drawn("@s:rob_it"), drawn(label(((Group) device.find("btn_collect")).findActor("caption"))));
        int before = durability(mira, region.building.id);
        device.tap("btn_collect");
        assertTrue(device.screenText(), device.waitFor("pause"));
        // The raid costs the building 10 durability, checked while the fight is still going.
        assertEquals(before - 10, durability(mira, region.building.id)); // the server settles a raid when it starts
        // the arena has no result for a raid: the fight ends at home, with nothing reported
        assertTrue(device.screenText(), device.until(() -> device.shows("button_world"), 60000));
        assertFalse(device.shows("button_next"));
    }
}
