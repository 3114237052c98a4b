package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.BattleProxy;
import com.belreno.game.mvc.proxy.MapProxy;
import com.belreno.game.mvc.proxy.PlatformProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.belreno.map.util.GeoLocation;
import com.drataro.inflater.widgets.InflatedImageButton;


import org.junit.Test;

import java.util.List;

import standin.Device;
import standin.GameServer;

/** Fighting a wild pet: battle info, the PvE and PvP squads, the arena and the result. */
public class BattleTest extends GameTestBase {
    /**
     * Puts a wild pet beside the player and opens its battle info the way the map's pet marker does (the map
     * is another job's): the pet comes from the map's wild pet list, sent with cmd_screen_battle_info.
     */
    private void openWild(double metres, int typeId, int level, int companions) {
        GameFacade facade = GameFacade.getInstance();
        GeoLocation at = ((PlatformProxy) facade.retrieveProxy(PlatformProxy.NAME)).getLocation();
        int id = Device.server.spawnWild(at.getLatitude() + metres / 111320, at.getLongitude(), typeId, level, companions);
        MapProxy map = (MapProxy) facade.retrieveProxy(MapProxy.NAME);
        map.requestWildPets();
        PetInfoWild[] pet = {null};
        assertTrue(device.until(() -> {
            for (PetInfoWild p : map.petList) if (p.pet_id == id) pet[0] = p;
            return pet[0] != null;
        }, 5000));
        facade.sendNotification("cmd_screen_battle_info", pet[0]);
    }

    /** Waits until battle info has its enemies and can start. */
    private void waitInfo() {
        assertTrue(device.screenText(), device.until(() -> device.shows("button_start_battle")
                && !((InflatedImageButton) device.find("button_start_battle")).getButton().isDisabled(), 10000));
    }

    private static String text(Actor label) {
        return ((com.drataro.inflater.widgets.InflatedLabel) label).getText().toString();
    }

    private boolean checked(Actor button) {
        return ((InflatedImageButton) button).getButton().isChecked();
    }

    /** On battle info: opens the PvE squad, taps the first free card this many times, and goes back. */
    private void pickSquad(int taps) {
        waitInfo();
        device.tap("button_squad_edit");
        assertTrue(device.waitFor("cards_holder"));
        device.settle();
        for (int i = 0; i < taps; i++) device.tap(all("cards_holder", "pet_avatar").get(0));
        device.tap("button_back");
        waitInfo();
        assertEquals(Math.min(taps, 3), all("user_creep_holder", "pet_avatar").size());
    }

    private BattleProxy battle() {
        return (BattleProxy) GameFacade.getInstance().retrieveProxy(BattleProxy.NAME);
    }

    @Test
    public void winAWildBattleAndCatchThePet() {
        GameServer.Player player = start(pets -> {
            own(pets.get(1), 30, 5);
            pets.get(2).fragments = 9;
        });
        openWild(0, 2, 1, 1); // a pebble golem with a ripple frog beside it
        pickSquad(1);
        assertEquals("7", device.textOf("energy_text"));
        assertEquals(2, all("enemy_creep_holder", "button_attack").size());
        assertEquals("50", device.textOf("coin_text"));
        List<Actor> skip = all("enemy_creep_holder", "button_attack");
        device.tap(skip.get(1));
        assertTrue(checked(skip.get(1)));
        assertEquals("25", device.textOf("coin_text"));
        device.tap(skip.get(0)); // the last one stays
        assertFalse(checked(skip.get(0)));
        assertEquals("25", device.textOf("coin_text"));
        GameServer.Pet ember = player.pets.get(1);
        int gold = player.gold, energy = player.energy;
        device.tap("button_start_battle");
        assertTrue(device.screenText(), device.until(() -> "+25".equals(device.textOf("label_gold")), 30000));
        assertEquals("+30", device.textOf("label_xp"));
        assertTrue(device.screenText(), device.until(() -> "Pebble Golem".equals(device.textOf("pet_name")), 5000));
        synchronized (Device.server) {
            assertEquals(energy - 7, player.energy);
            assertEquals(gold + 25, player.gold);
            assertEquals(30, ember.xp);
            assertEquals(1, player.pets.get(2).stars);
            assertEquals(0, player.pets.get(3).fragments);
        }
        device.tap("button_back");
        assertTrue(device.until(() -> !device.shows("pet_name") && device.shows("label_gold"), 5000));
    }

    @Test
    public void arenaControlsThenSurrender() {
        // two stout pebble golems: the fight lasts far longer than the test
        GameServer.Player player = start(pets -> own(pets.get(2), 50, 5));
        openWild(0, 2, 50, 0);
        pickSquad(1);
        device.tap("button_start_battle");
        assertTrue(device.screenText(), device.waitFor("pause"));
        BattleProxy battle = battle();
        long battleId = battle.battleId;
        PetInstance pebble = battle.getPlayerPets().get(0);

        // a skill of the player's own choosing once the AP suffices; Auto is off
        assertTrue(device.until(() -> pebble.getActiveSkill() >= 0, 10000));
        device.tap(all("skills_0", "skill_1").get(0));
        assertTrue(device.until(() -> pebble.getActiveSkill() == -1, 3000));

        // an item: the battle waits while the player picks it
        device.tap(all("skills_player", "avatar").get(0));
        assertTrue(device.waitFor("button_select"));
        assertTrue(battle.getPaused());
        device.tap("button_select");
        assertTrue(device.until(() -> "2/3".equals(text(all("skills_player", "count").get(0))), 3000));
        assertFalse(battle.getPaused());
        assertTrue(device.until(() -> {
            synchronized (Device.server) {
                return !player.loot.containsKey("potion_heal");
            }
        }, 5000));

        // pause and resume
        device.tap("pause");
        assertTrue(device.shows("paused_text"));
        long paused = battle.getTimeMs();
        device.run(300);
        assertEquals(paused, battle.getTimeMs());
        device.tap("resume");
        assertFalse(device.shows("paused_text"));
        assertTrue(device.until(() -> battle.getTimeMs() > paused, 2000));

        // the fight went on all the while
        assertTrue(battle.getWildPets().get(0).getHpProgress() < 1);
        assertTrue(Device.server.battleOpen(battleId));

        // Auto
        PlayerProxy playerProxy = (PlayerProxy) GameFacade.getInstance().retrieveProxy(PlayerProxy.NAME);
        assertTrue(checked(device.find("auto_battle")));
        device.tap("auto_battle");
        assertTrue(playerProxy.getAutoBattle());
        assertFalse(checked(device.find("auto_battle")));

        // Back offers the surrender as well; Cancel goes on with the fight
        device.back();
        assertTrue(device.waitFor("button_cancel"));
        assertTrue(battle.getPaused());
        device.tap("button_cancel");
        assertFalse(battle.getPaused());
        assertTrue(device.shows("pause"));

        device.tap("surrender");
        assertTrue(device.waitFor("button_ok"));
        device.tap("button_ok");
        assertTrue(device.waitFor("button_next"));
        assertFalse(device.shows("label_gold"));
        // battle_lose closed the battle on the server
        assertTrue(device.until(() -> !Device.server.battleOpen(battleId), 5000));
    }

    @Test
    public void editPveAndPvpSquads() {
        GameServer.Player player = start(pets -> {
            for (int type = 2; type <= 4; type++) own(pets.get(type), 1, 1);
        });
        openWild(0, 1, 1, 0);
        waitInfo();
        device.tap("button_squad_edit");
        assertTrue(device.waitFor("cards_holder"));
        device.settle();
        assertEquals(4, all("cards_holder", "pet_avatar").size());
        for (int i = 0; i < 4; i++) device.tap(all("cards_holder", "pet_avatar").get(0));
        // at most three; a pet in the squad is no longer offered
        assertEquals(device.screenText(), 3, all("squad_holder", "pet_avatar").size());
        assertEquals(1, all("cards_holder", "pet_avatar").size());
        for (int i = 0; i < 3; i++) device.tap(all("squad_holder", "pet_avatar").get(0));
        assertEquals(4, all("cards_holder", "pet_avatar").size());
        device.tap("button_back");
        assertTrue(device.waitFor("button_close"));
        assertEquals(drawn("@s:fail_squad_msg"), device.textOf("message_text"));
        device.tap("button_close");
        assertTrue(device.shows("cards_holder"));
        device.tap(all("cards_holder", "pet_avatar").get(0));
        device.tap("button_back");
        assertTrue(device.until(() -> all("user_creep_holder", "pet_avatar").size() == 1, 5000));

        // the PvP squad (its screen, the PvP maker, is another job's): a changed squad is sent
        GameFacade.getInstance().sendNotification("cmd_screen_player_squad", null, "pvp");
        assertTrue(device.waitFor("cards_holder"));
        device.settle();
        assertEquals(1, all("squad_holder", "pet_avatar").size());
        device.tap(all("cards_holder", "pet_avatar").get(0)); // the pebble golem, a tank, comes first
        assertEquals(2, all("squad_holder", "pet_avatar").size());
        device.tap("button_back");
        waitInfo();
        synchronized (Device.server) {
            assertEquals("1,2", player.pvpSquad);
        }
    }

    @Test
    public void startRefusals() {
        GameServer.Player player = start(pets -> { });
        // a wild pet out of reach: the server refuses with code 11 and the screen goes back
        openWild(1000, 3, 1, 0);
        assertTrue(device.until(() -> device.shows("button_start_battle"), 5000));
        assertTrue(device.until(() -> device.shows("user_name") && !device.shows("button_start_battle"), 5000));

        synchronized (Device.server) {
            player.energy = 0;
        }
        openWild(0, 3, 1, 0);
        waitInfo();
        device.tap("button_start_battle");
        assertTrue(device.waitFor("button_close"));
        assertEquals(drawn("@s:fail_squad_title"), device.textOf("title_text"));
        device.tap("button_close");

        pickSquad(1);
        device.tap("button_start_battle");
        assertTrue(device.screenText(), device.waitFor("button_buy"));
        assertFalse(device.shows("pause"));
        device.tap("button_back");
        assertFalse(device.shows("button_buy"));
        assertTrue(device.shows("button_start_battle"));
    }
}
