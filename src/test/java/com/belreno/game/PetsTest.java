/*
 * Plays the pet screens on the device, and checks both what they show and the player state on
 * GameServer. Each test first sets a new guest's state through newPlayerSetup, then opens the pet
 * collection or the inventory. It works through the screen by widget id and by visible text.
 * Server reads go through have and srv, which lock Device.server, because the server changes that
 * state on its own threads. Private screen state is read by reflection when no widget shows it.
 */
package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.belreno.game.mvc.GameFacade;
import com.drataro.inflater.widgets.InflatedImage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import standin.Device;
import standin.GameServer;

/** The pet collection, pet info, souls, runes, experience and the inventory, played on the device. */
public class PetsTest extends GameTestBase {
    /**
     * Set anew by startAtPets or startAtInventory at the start of each test; the helpers below
     * read it.
     */
    private GameServer.Player player;

    /** Starts as a new guest whose state the setup changes first, and opens the pet collection. */
    private void startAtPets(Consumer<GameServer.Player> setup) {
        // The servers start before the hook is set, so the setup applies to the guest that
        // startAsNewGuest creates next. A null setup leaves the guest as the server makes it.
        Device.startServers();
        Device.server.newPlayerSetup = setup;
        player = startAsNewGuest();
        device.tap("icon_pets");
        assertTrue(device.screenText(), device.waitFor("cards_holder"));
        // Lets the screen finish laying out before a test looks up cards by text.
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

    /** Taps the pet card with this name, on its name (the card lies inside its list). */
    private void tapCard(String name) {
        // Finds the title_text widget showing that name and taps it.
        device.tap(device.find("title_text", name));
    }

    /** The skin region an image shows (null when it shows none). */
    private String region(String id) {
        // The holder's first child must be an Image, or the cast throws.
        com.badlogic.gdx.scenes.scene2d.ui.Image img = (com.badlogic.gdx.scenes.scene2d.ui.Image) ((com.badlogic.gdx.scenes.scene2d.Group) device.find(id)).getChildren().first();
        com.badlogic.gdx.scenes.scene2d.utils.Drawable d = img.getDrawable();
        // Assumes a TextureRegionDrawable over an atlas region, and returns the region's name,
        // such as star_yes.
        return d == null ? null : ((com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion) ((com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable) d).getRegion()).name;
    }

    private boolean disabled(String id) {
        return ((com.drataro.inflater.widgets.InflatedImageButton) device.find(id)).getButton().isDisabled();
    }

    /** The animation the pet model on the pet info screen plays. */
    private String animation() {
        try {
            // PetInfoScreen keeps its model in a private field, so reflection reads it. This works
            // only while the current screen is a PetInfoScreen.
            java.lang.reflect.Field f = com.belreno.game.gui.screens.PetInfoScreen.class.getDeclaredField("petInstance");
            f.setAccessible(true);
            return ((com.belreno.game.mvc.vo.pet.PetModel) ((com.belreno.game.mvc.vo.pet.PetInstance) f.get(device.game().getScreen())).getModel()).getCurrAnimId();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text a label shows, its @s: keys replaced. */
    private String shown(String id) {
        String t = device.textOf(id);
        // Labels may hold @s: keys, and processString turns them into the text the player reads.
        return t == null ? null : com.drataro.inflater.WidgetInflater.getInstance().processString(t);
    }

    /** Taps the button of the part of a craft card with this id. */
    private void tapIn(String id) {
        // A craft card part holds its button as a child named button.
        device.tap(((com.badlogic.gdx.scenes.scene2d.Group) device.find(id)).findActor("button"));
    }

    private void waitNotice(String text) {
        assertTrue(device.screenText(), device.until(() -> text.equals(shown("message_text")), 10000));
        // Closes the notice, so the next step starts from the screen below it.
        device.tap("button_close");
    }

    private List<String> texts(String id) {
        List<String> out = new ArrayList<>();
        // Each screen line starts with a widget id and a space, and ends with the quoted text.
        // This takes what lies between the first quote and the last character.
        for (String line : device.screen()) if (line.startsWith(id + " ")) out.add(line.substring(line.indexOf('"') + 1, line.length() - 1));
        return out;
    }

    private GameServer.Pet pet(int typeId) {
        return player.pets.get(typeId);
    }

    private int have(String lootId) {
        synchronized (Device.server) {
            // A loot id the player has none of counts as 0.
            return player.loot.getOrDefault(lootId, 0);
        }
    }

    private boolean srv(java.util.function.BooleanSupplier c) {
        // Polls for up to 10 s, checking the condition each time under the server's lock.
        return device.until(() -> { synchronized (Device.server) { return c.getAsBoolean(); } }, 10000);
    }

    private static void own(GameServer.Player p, int typeId, int stars, int fragments) {
        // Setting stars above 0 makes the server pet owned. pets.get throws if there is no pet of
        // that type id.
        p.pets.get(typeId).stars = stars;
        p.pets.get(typeId).fragments = fragments;
    }

    // ---- the collection ----

    @Test
    public void collectionListsOwnedThenOthersWithRoleAndFamilyFiltersAndLimits() {
        startAtPets(p -> own(p, 2, 1, 10));
        // With Pebble Golem given a star, the owned pets come first and the rest follow. The fire
        // and ground limits each count the one owned pet.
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
        // A second tap on family_metal, after the role filter went back to all, clears the family
        // filter; all five cards show again.
        assertEquals(5, texts("title_text").size());
    }

    @Test
    public void cardWithReadyFreeRecipeCollectsElseOpensPetInfo() {
        // A collectAt of 0 makes the Ember Fox's free recipe ready, so tapping its card collects
        // instead of opening pet info.
        startAtPets(p -> p.pets.get(1).collectAt = 0);
        tapCard("Ember Fox");
        assertTrue(device.screenText(), device.until(() -> device.find("count", "small potion x 1") != null, 10000));
        assertTrue(srv(() -> player.loot.get("exp_small") == 4 && pet(1).collectAt > 0));
        device.tap("button_back");
        device.settle();
        // Ripple Frog has no ready recipe, so its card opens pet info.
        tapCard("Ripple Frog");
        assertTrue(device.screenText(), device.until(() -> "Ripple Frog".equals(device.textOf("title_text")), 10000));
    }

    // ---- pet info ----

    @Test
    public void petInfoShowsStarsLevelPowerBarsAndTabsAndTapReplaysSkillAnimations() {
        startAtPets(p -> { p.pets.get(1).level = 2; p.pets.get(1).xp = 150; p.pets.get(1).stars = 2; p.pets.get(1).fragments = 40; });
        openPetInfo("Ember Fox");
        assertEquals("Level 2", device.textOf("level_text"));
        assertTrue(device.textOf("power_text"), device.textOf("power_text").matches("Power: \\d+"));
        // Two stars and 40 fragments show as 40 / 60 souls.
        assertEquals("40 / 60", device.textOf("text_souls"));
        // At level 2, 150 xp shows as 50 / 200.
        assertEquals("50 / 200", device.textOf("text_xp"));
        assertEquals("star_yes", region("star_2"));
        assertEquals("star_no", region("star_3"));
        assertEquals("card_bg_fire", ((com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion) ((com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable)
                ((com.badlogic.gdx.scenes.scene2d.ui.Image) field(device.game().getScreen(), "petFamilyBg")).getDrawable()).getRegion()).name);
        device.tap("filter_skills_button");
        assertEquals(List.of("Fire Spit", "Scorch", "Blaze"), texts("name"));
        device.tap("filter_runes_button");
        assertTrue(device.textOf("might_v"), device.textOf("might_v").matches("\\d+"));
        device.tap("bar_xp");
        // Each tap on bar_xp plays the next skill animation: first attack_1, then attack_2.
        assertEquals("attack_1", animation());
        device.tap("bar_xp");
        assertEquals("attack_2", animation());
    }

    private static Object field(Object o, String name) {
        try {
            // Reads a declared field of the object's own class, not one it inherits.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- craft, collect, boost ----

    @Test
    public void craftAndBoostProduceLootAndCraftIsDisabledWhenComponentsRunShort() {
        startAtPets(p -> { p.pets.get(1).level = 3; p.pets.get(1).xp = 300; p.loot.put("exp_small", 1); });
        openPetInfo("Ember Fox");
        device.tap("filter_craft_button");
        assertFalse(disabled("button"));
        tapIn("button_craft");
        assertTrue(device.screenText(), device.until(() -> device.find("count", "ember fox soul x 2") != null, 10000));
        // The craft costs gold: the player ends at 1950. It yields two Ember Fox souls and takes
        // the exp_small.
        assertTrue(srv(() -> player.gold == 1950 && have("soul_ember") == 2 && have("exp_small") == 0));
        device.tap("button_back");
        assertTrue(device.until(() -> device.find("button_craft") != null && disabled("button"), 5000));
        // the rows fill the tab: the boost button's price lies on the screen
        Actor price = ((Group) device.find("time_lock")).findActor("price");
        // Compares the right edge of the price, in stage coordinates, with the stage width.
        assertTrue(price.localToStageCoordinates(new Vector2(price.getWidth(), 0)).x <= device.stage().getWidth());
        tapIn("time_lock");
        assertTrue(device.screenText(), device.until(() -> device.find("count", "small potion x 1") != null, 10000));
        // The boost spends crystals down to 195 and gives back one exp_small.
        assertTrue(srv(() -> player.crystals == 195 && have("exp_small") == 1));
    }

    @Test
    public void craftWithoutGoldOffersGoldAndBoostWithoutCrystalsSaysSo() {
        // With 10 gold and 0 crystals, the craft and the boost both fail.
        startAtPets(p -> { p.pets.get(1).level = 3; p.gold = 10; p.crystals = 0; });
        openPetInfo("Ember Fox");
        device.tap("filter_craft_button");
        tapIn("button_craft");
        assertTrue(device.screenText(), device.waitFor("button_buy"));
        device.tap("button_back");
        tapIn("time_lock");
        waitNotice("Not enough crystals.");
        // Neither failed action changed the 3 exp_small.
        assertEquals(3, have("exp_small"));
    }

    // ---- stars from souls ----

    @Test
    public void upgradeDialogSpendsSoulsForAStar() {
        startAtPets(p -> p.loot.put("soul_ember", 25));
        openPetInfo("Ember Fox");
        device.tap("add_souls");
        assertTrue(device.screenText(), device.until(() -> "Souls: 25".equals(shown("message")), 5000));
        device.tap("button_fill");
        // button_fill puts all 25 souls into the dialog. The star takes 20, leaving 5 with the
        // server and 30 / 60 on screen.
        device.tap("button_ok");
        assertTrue(srv(() -> pet(1).stars == 2 && have("soul_ember") == 5));
        assertTrue(device.until(() -> "30 / 60".equals(device.textOf("text_souls")), 5000));
        assertEquals("star_yes", region("star_2"));
    }

    @Test
    public void upgradeRefusedForNoSoulsOrMaxStarsShowsWhy() {
        startAtPets(p -> p.loot.put("soul_ember", 5));
        openPetInfo("Ember Fox");
        // The souls are taken away on the server after pet info opens. So the client still lets
        // the upgrade through, and the server refuses it.
        synchronized (Device.server) { player.loot.remove("soul_ember"); }
        device.tap("add_souls");
        device.tap("button_ok");
        waitNotice("Not enough souls.");
        // With 5 stars the server refuses for the star limit instead, and keeps the souls.
        synchronized (Device.server) { player.loot.put("soul_ember", 5); pet(1).stars = 5; }
        device.tap("add_souls");
        device.tap("button_ok");
        waitNotice("This pet has the most stars.");
        assertEquals(5, have("soul_ember"));
    }

    // ---- a new pet from souls ----

    @Test
    public void soulEditorCreatesAPetFromTenSoulsAndShowsIt() {
        startAtInventory(p -> p.loot.put("soul_gust", 10));
        device.tap("filter_souls_button");
        device.tap(device.find("name", "Gust Owl Soul"));
        assertTrue(device.until(() -> "Create a new pet".equals(shown("message")), 5000));
        device.tap("button_apply");
        assertTrue(device.screenText(), device.until(() -> "Gust Owl".equals(device.textOf("pet_name")), 10000));
        // Type id 4 is the Gust Owl; creating it uses all 10 souls.
        assertTrue(srv(() -> pet(4).owned() && have("soul_gust") == 0));
        device.tap("button_details");
        assertTrue(device.screenText(), device.until(() -> "Gust Owl".equals(device.textOf("title_text")) && device.shows("bar_xp"), 10000));
    }

    @Test
    public void soulEditorChecksFamilyLimitAndTenSoulsAndTheServerMayStillRefuse() {
        // With a pet limit of 1, the fire family is already full through the owned Ember Fox, so
        // its 12 souls can't make a pet.
        startAtInventory(p -> { p.petLimit = 1; p.loot.put("soul_ember", 12); p.loot.put("soul_cog", 10); });
        device.tap("filter_souls_button");
        device.tap(device.find("name", "Ember Fox Soul"));
        assertTrue(device.until(() -> "No room for another pet of this family.".equals(shown("message")), 5000));
        assertTrue(device.find("button_apply").getTouchable() == com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        device.tap(device.find("name", "Pebble Golem Soul"));
        // The Pebble Golem soul selected here falls short of the ten a new pet needs.
        assertTrue(device.until(() -> "Not enough souls.".equals(shown("message")), 5000));
        device.tap(device.find("name", "Cog Beetle Soul"));
        // The client saw 10 Cog Beetle souls, but the server now holds 3. So the apply goes out
        // and the server refuses it.
        synchronized (Device.server) { player.loot.put("soul_cog", 3); }
        device.tap("button_apply");
        waitNotice("Not enough souls.");
        assertFalse(pet(5).owned());
    }

    // ---- experience items ----

    @Test
    public void expItemFromInventoryIsAppliedToTheTappedPet() {
        startAtInventory(null);
        device.tap("filter_exp_button");
        device.tap(device.find("name", "Small Potion"));
        device.tap("button_apply");
        assertTrue(device.screenText(), device.waitFor("pet_avatar"));
        device.tap("pet_avatar");
        // A small potion gives 50 xp and leaves 2 of the guest's 3.
        assertTrue(srv(() -> pet(1).xp == 50 && have("exp_small") == 2));
        assertTrue(device.until(() -> device.find("count", "2") != null, 5000));
    }

    @Test
    public void theLastPotionUsedUpHandsTheSelectionToAPotionStillOwned() {
        startAtInventory(p -> { p.loot.put("exp_small", 1); p.loot.put("exp_big", 1); });
        device.tap("filter_exp_button");
        device.tap(device.find("name", "Small Potion"));
        device.tap("button_apply");
        assertTrue(device.screenText(), device.waitFor("pet_avatar"));
        device.tap("pet_avatar");
        // Uses the only small potion. The selection then moves to the big potion, which raises the
        // pet's xp from 50 to 300.
        assertTrue(srv(() -> pet(1).xp == 50 && have("exp_small") == 0));
        device.settle();
        device.tap("pet_avatar");
        assertTrue(srv(() -> pet(1).xp == 300 && have("exp_big") == 0));
    }

    // ---- combine runes ----

    @Test
    public void runeEditorCombinesThreeRunesAndExplainsWhenItCannot() {
        startAtInventory(p -> p.loot.put("rune_might_1", 3));
        // The editor shows three runes of three needed.
        assertEquals("3/3", device.textOf("text"));
        // The server drops to two runes behind the client's back, so the combine the client allows
        // is refused.
        synchronized (Device.server) { player.loot.put("rune_might_1", 2); }
        device.tap("button_combine");
        waitNotice("Not enough runes.");
        // Reopening the inventory reloads the count from the server. The combine button is then
        // disabled and the editor says one more rune is needed.
        reopenInventory();
        assertTrue(device.until(() -> "2/3".equals(device.textOf("text")), 5000));
        assertTrue(disabled("button_combine"));
        assertEquals("1 more needed", shown("progress_info"));
        synchronized (Device.server) { player.loot.put("rune_might_1", 3); }
        reopenInventory();
        assertTrue(device.until(() -> "3/3".equals(device.textOf("text")), 5000));
        device.tap("button_combine");
        // Three level 1 might runes become one level 2 rune.
        assertTrue(srv(() -> have("rune_might_2") == 1 && have("rune_might_1") == 0));
        assertTrue(device.screenText(), device.until(() -> device.find("name", "Might Rune II") != null, 5000));
    }

    private void reopenInventory() {
        // Going back and reopening makes the inventory ask the server again.
        device.tap("button_back");
        assertTrue(device.waitFor("icon_items"));
        device.tap("icon_items");
        assertTrue(device.waitFor("items_list"));
    }

    // ---- runes on a pet ----

    @Test
    public void runesAreSocketedSwappedAndRemovedOnTheRuneEditor() {
        startAtPets(null);
        openPetInfo("Ember Fox");
        device.tap("filter_runes_button");
        device.tap("pet_runes");
        assertTrue(device.screenText(), device.waitFor("runes_holder"));
        device.settle();
        device.drag(device.find("name", "Might Rune I"), device.find("item_2"));
        // The rune goes into socket 2 on the server, and the player keeps 1 of it.
        assertTrue(srv(() -> "rune_might_1".equals(pet(1).runes[2]) && have("rune_might_1") == 1));
        assertTrue(device.until(() -> region("item_2") != null, 5000));
        // Dragging between sockets moves the rune from socket 2 to socket 4.
        device.drag(device.find("item_2"), device.find("item_4"));
        assertTrue(srv(() -> pet(1).runes[2] == null && "rune_might_1".equals(pet(1).runes[4])));
        assertTrue(device.until(() -> region("item_2") == null && region("item_4") != null, 5000));
        device.tap("item_4");
        // Tapping a filled socket takes the rune off, back into the loot, which is then 2.
        assertTrue(srv(() -> pet(1).runes[4] == null && have("rune_might_1") == 2));
        assertTrue(device.until(() -> region("item_4") == null, 5000));
    }

    // ---- the inventory and drafts ----

    @Test
    public void inventoryTabsListTheLootAndADraftMakesItsItem() {
        startAtInventory(p -> { p.loot.put("draft_rune", 1); p.loot.put("rune_dur_1", 1); });
        assertTrue(texts("name").containsAll(List.of("Health Rune I", "Might Rune I")));
        // one rune editor shows rune after rune, each icon alone in its slot
        device.tap(device.find("name", "Health Rune I"));
        device.tap(device.find("name", "Might Rune I"));
        // The selected item's icon holds one child after two runes were shown in turn.
        assertEquals(1, ((Group) ((Group) device.find("selected_item")).findActor("icon")).getChildren().size);
        device.tap("filter_souls_button");
        assertTrue(device.until(() -> texts("name").contains("Pebble Golem Soul"), 5000));
        device.tap("filter_other_button");
        assertTrue(device.until(() -> texts("name").containsAll(List.of("Rune Draft", "Healing Drop", "Feather")), 5000));
        device.tap(device.find("name", "Rune Draft"));
        assertFalse(disabled("button_create"));
        device.tap("button_create");
        // The draft uses itself and the health rune, plus 100 gold, leaving 1900. It makes a level
        // 2 might rune.
        assertTrue(srv(() -> have("rune_might_2") == 1 && have("draft_rune") == 0 && have("rune_dur_1") == 0 && player.gold == 1900));
        // The used-up draft leaves the list.
        assertTrue(device.until(() -> !texts("name").contains("Rune Draft"), 5000));
    }
}
