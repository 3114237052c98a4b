package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.belreno.game.mvc.GameFacade;
import com.drataro.inflater.widgets.InflatedImage;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import standin.Device;
import standin.GameServer;

/** The pet collection, pet info, souls, runes, experience and the inventory, played on the device. */
public class PetsTest extends GameTestBase {
    private GameServer.Player player;

    @After
    public void noSetup() {
        Device.server.newPlayerSetup = null;
    }

    /** Starts as a new guest whose state the setup changes first, and opens the pet collection. */
    private void startAtPets(Consumer<GameServer.Player> setup) {
        Device.startServers();
        Device.server.newPlayerSetup = setup;
        player = startAsNewGuest();
        device.tap("icon_pets");
        assertTrue(device.screenText(), device.waitFor("cards_holder"));
        device.settle();
    }

    private void startAtInventory(Consumer<GameServer.Player> setup) {
        Device.startServers();
        Device.server.newPlayerSetup = setup;
        player = startAsNewGuest();
        device.tap("icon_items");
        assertTrue(device.screenText(), device.waitFor("items_list"));
        device.settle();
    }

    private void openPetInfo(String name) {
        tapCard(name);
        assertTrue(device.screenText(), device.until(() -> name.equals(device.textOf("title_text")) && device.shows("bar_xp"), 10000));
    }

    /** Taps the middle of the pet card with this name. */
    private void tapCard(String name) {
        device.tap(device.find("title_text", name).getParent());
    }

    private List<String> texts(String id) {
        List<String> out = new ArrayList<>();
        for (String line : device.screen()) if (line.startsWith(id + " ")) out.add(line.substring(line.indexOf('"') + 1, line.length() - 1));
        return out;
    }

    private GameServer.Pet pet(int typeId) {
        return player.pets.get(typeId);
    }

    private int have(String lootId) {
        synchronized (Device.server) {
            return player.loot.getOrDefault(lootId, 0);
        }
    }

    private boolean srv(java.util.function.BooleanSupplier c) {
        return device.until(() -> { synchronized (Device.server) { return c.getAsBoolean(); } }, 10000);
    }

    private static void own(GameServer.Player p, int typeId, int stars, int fragments) {
        p.pets.get(typeId).stars = stars;
        p.pets.get(typeId).fragments = fragments;
    }

    // ---- E1 the collection ----

    @Test
    public void collectionListsOwnedThenOthersWithRoleAndFamilyFiltersAndLimits() {
        startAtPets(p -> own(p, 2, 1, 10));
        assertEquals(List.of("Pebble Golem", "Ember Fox", "Cog Beetle", "Gust Owl", "Ripple Frog"), texts("title_text"));
        assertEquals("1/2", device.textOf("limit_fire"));
        assertEquals("1/2", device.textOf("limit_ground"));
        assertEquals("0/2", device.textOf("limit_air"));
        device.tap("filter_tank_button");
        assertEquals(List.of("Pebble Golem", "Cog Beetle"), texts("title_text"));
        device.tap("family_metal");
        assertEquals(List.of("Cog Beetle"), texts("title_text"));
        device.tap("filter_all_button");
        device.tap("family_metal");
        assertEquals(5, texts("title_text").size());
    }

    @Test
    public void cardWithReadyFreeRecipeCollectsElseOpensPetInfo() {
        startAtPets(p -> p.pets.get(1).collectAt = 0);
        tapCard("Ember Fox");
        assertTrue(device.screenText(), device.until(() -> device.find("count", "small potion x 1") != null, 10000));
        assertTrue(srv(() -> player.loot.get("exp_small") == 4 && pet(1).collectAt > 0));
        device.tap("button_back");
        device.settle();
        tapCard("Ripple Frog");
        assertTrue(device.screenText(), device.until(() -> "Ripple Frog".equals(device.textOf("title_text")), 10000));
    }
}
