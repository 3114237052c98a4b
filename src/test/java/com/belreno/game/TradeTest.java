/*
 * Checks trading through the game's UI against the server. The shop tests cover buying and
 * selling, timed and paid restocks, and refusal codes that open the gold dialog or a notice. The
 * bazaar tests cover browsing, buying, listing and withdrawing lots, and the store tests cover the
 * platform gate, unpaid and paid purchases with VIP points, and resource exchanges. Helpers seed
 * lots and send requests straight to the server through answer, read visible widgets from the
 * device's screen lines and wait for lists to settle. forLots counts the server's list calls and
 * waits until the game's network layer holds no open connection before it checks the shown lots.
 */
package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.belreno.game.gui.VipInfo;
import com.drataro.inflater.widgets.InflatedLabel;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Device;
import standin.GameServer;

/** Shops, the bazaar and in-app purchases. */
public class TradeTest extends GameTestBase {
    /**
     * Product id of the "s" crystal pack; the store's button and text widget ids are built from
     * it.
     */
    private static final String SKU_S = "s.crystals.belreno";

    // ---- helpers ----

    /** The visible widget with this id and text, once it has stayed the same (its list is no longer rebuilt). */
    private Actor stable(String id, String text) {
        // One-element arrays let the polling lambda keep the last widget seen and the time it
        // changed, since captured locals must be effectively final.
        Actor[] last = {null};
        long[] since = {0};
        assertTrue(id + " " + text + " on\n" + device.screenText(), device.until(() -> {
            Actor a = device.find(id, text);
            // Any change of instance, including to null, restarts the clock; only 300 ms with the
            // same instance counts as stable, so taps don't hit an actor a list rebuild is about
            // to replace.
            if (a != last[0]) { last[0] = a; since[0] = System.currentTimeMillis(); }
            return a != null && System.currentTimeMillis() - since[0] > 300;
        }, 8000));
        return last[0];
    }

    /** The widget with this id in the same list row as the visible widget with this id and text. */
    private Actor inRow(String id, String text, String other) {
        // Takes the widget's direct parent as the row; findActor searches that group and its
        // descendants by name.
        return ((Group) stable(id, text).getParent()).findActor(other);
    }

    private void waitText(String id, String text) {
        assertTrue(id + " should read " + text + " on\n" + device.screenText(),
                device.until(() -> text.equals(device.textOf(id)), 8000));
    }

    /** The texts of the visible widgets with this id, top to bottom. */
    private List<String> texts(String id) {
        List<String> out = new ArrayList<>();
        for (String line : device.screen())
            if (line.startsWith(id + " ") && line.endsWith("\"")) out.add(line.substring(line.indexOf('"') + 1, line.length() - 1));
        return out;
    }

    private void waitLots(String... names) {
        List<String> want = Arrays.asList(names);
        // The whole ordered list must match, so an extra, missing or misplaced lot fails; calling
        // with no names waits for an empty list.
        assertTrue("lots " + want + " on\n" + device.screenText(), device.until(() -> want.equals(texts("name_count")), 8000));
    }

    private static int listCalls() {
        synchronized (Device.server) {
            Map<String, Integer> c = Device.server.calls;
            // Methods not yet called count as 0; the sum covers every kind of request that returns
            // a lot list.
            return c.getOrDefault("lot_list", 0) + c.getOrDefault("lot_player", 0) + c.getOrDefault("lot_search", 0);
        }
    }

    /** Whether every request the game sent has been answered and its answer handed to the game. */
    private static boolean netIdle() {
        try {
            // Reflection reaches the libgdx backend's NetJavaImpl and its connections map, which
            // holds each request still in progress.
            Field impl = Gdx.net.getClass().getDeclaredField("netJavaImpl");
            impl.setAccessible(true);
            Field open = NetJavaImpl.class.getDeclaredField("connections");
            open.setAccessible(true);
            Object net = impl.get(Gdx.net);
            // The map is read under the NetJavaImpl instance's own lock so its size is not taken
            // mid-update.
            synchronized (net) {
                return ((ObjectMap<?, ?>) open.get(net)).size == 0;
            }
        } catch (ReflectiveOperationException e) {
            // A missing field stops the test with its cause instead of being read as idle.
            throw new IllegalStateException(e);
        }
    }

    /** Does something that asks the server for a lot list, waits for every answer, then for these lots to show. */
    private void forLots(Runnable action, String... names) {
        // The count taken first makes the wait require at least one new list request, so an answer
        // from before the action is not mistaken for the new one.
        int before = listCalls();
        action.run();
        assertTrue(device.until(() -> listCalls() > before && netIdle(), 8000));
        // One frame after the network goes idle lets the game apply the delivered answer before
        // the lots are read.
        device.frame();
        waitLots(names);
    }

    private void tapForLots(String id, String... names) {
        forLots(() -> device.tap(id), names);
    }

    /** The name of the atlas region an image widget shows. */
    private static String iconOf(Actor image) {
        for (Actor c : ((Group) image).getChildren())
            if (c instanceof Image) return ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) ((Image) c).getDrawable()).getRegion()).name;
        return null;
    }

    private static void call(String method, String... kv) {
        Map<String, String> q = new HashMap<>();
        q.put("method", method);
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < kv.length; i += 2) q.put(kv[i], kv[i + 1]);
        Map<String, Object> r = Device.server.answer(q);
        // The server's whole reply is the failure message, so a refused call shows why.
        assertEquals(r.toString(), "success", r.get("result"));
    }

    /** A lot this player puts up on the stand-in server (the items are given to them first). */
    private static void lot(String seller, String lootId, int count, int price, int valuta) {
        synchronized (Device.server) {
            // merge adds to what the seller holds, or sets the count when they hold none, so
            // lot_create finds enough items to list.
            Device.server.player(seller).loot.merge(lootId, count, Integer::sum);
        }
        call("lot_create", "player_id", seller, "loot_id", lootId, "count", "" + count, "price", "" + price,
                "valuta", "" + valuta, "duration", "0");
    }

    private static GameServer.Lot lotOf(String seller) {
        synchronized (Device.server) {
            // Returns the first lot found for the seller, so absence checks depend on each seller
            // having at most one lot.
            for (GameServer.Lot l : Device.server.lots) if (l.sellerId.equals(seller)) return l;
        }
        return null;
    }

    @After
    public void resetStandIns() {
        PurchaseManagerGoogleBilling.paid = false;
    }

    private static void clearLots() {
        // Servers start before the lots are cleared so the list is empty before any client
        // connects.
        Device.startServers();
        synchronized (Device.server) {
            Device.server.lots.clear();
        }
    }

    /** A new player whose account the server holds as bound to the platform (the client reads it from the player). */
    private GameServer.Player startBound() {
        Device.startServers();
        // Set before startAsNewGuest so the player created there is already stored with guest
        // false.
        Device.server.newPlayerSetup = p -> p.guest = false;
        return startAsNewGuest();
    }

    private GameServer.Player openBazaar() {
        GameServer.Player p = startBound();
        device.tap("button_bazaar");
        // button_lot appears only for a bound player; a guest gets the platform dialog instead, as
        // guestIsSentToPlatformDialog checks.
        assertTrue(device.screenText(), device.waitFor("button_lot"));
        return p;
    }

    private GameServer.Player openShop() {
        GameServer.Player p = startAsNewGuest();
        device.tap("button_shop");
        // Only waits for the offer list to settle; the returned button is not used.
        inRow("name", "Small Potion x 5", "button_buy");
        return p;
    }

    private ImageButton pickerButton(String picker, boolean up) {
        ImageButton found = null;
        for (Actor c : ((Group) device.find(picker)).getChildren())
            if (c instanceof ImageButton && (found == null || (c.getX() > found.getX()) == up)) found = (ImageButton) c;
        return found;
    }

    // ---- shop ----

    @Test
    public void buyFromShop() {
        GameServer.Player p = openShop();
        assertEquals("Shop", device.textOf("title_text"));
        device.tap(inRow("name", "Small Potion x 5", "button_buy"));
        waitText("name", "Small Potion");
        assertEquals("100", device.textOf("price"));
        device.tap("button_buy");
        // Gold goes from a new guest's 2000 to 1900 for the 100 price; 8 is the 5 bought plus 3
        // the guest already held.
        waitText("gold_count", "1900");
        assertEquals(8, (int) p.loot.get("exp_small"));
        // a sold-out offer shows only its sold mark, its button hidden and disabled
        assertTrue(inRow("name", "Small Potion x 5", "sold").isVisible());
        Group buy = (Group) inRow("name", "Small Potion x 5", "button_buy");
        assertFalse(buy.isVisible());
        // The hidden button group's first child is the ImageButton, which must also be disabled,
        // not just invisible.
        assertTrue(((ImageButton) buy.getChildren().first()).isDisabled());
        // the shop's "+" opens the store
        device.tap("button_add_gold");
        assertTrue(device.waitFor("button_finance"));
    }

    @Test
    public void sellToWish() {
        GameServer.Player p = openShop();
        device.tap("button_wishes");
        device.tap(inRow("name", "Feather. in stock: 2", "button_buy"));
        waitText("count", "1");
        // Worked through: one feather sells for 40, up makes two for 80, up again wraps to 1
        // because only 2 are owned, and down from 1 wraps back to 2. So the sale is two feathers
        // for 80: gold 2000 to 2080 and no feathers left.
        assertEquals("40", device.textOf("price"));
        // the count runs from 1 to what the player owns
        device.tap(pickerButton("count", true));
        assertEquals("80", device.textOf("price"));
        device.tap(pickerButton("count", true));
        assertEquals("1", device.textOf("count"));
        device.tap(pickerButton("count", false));
        device.tap("button_sell");
        waitText("gold_count", "2080");
        assertNull(p.loot.get("feather"));
        // the home shop hides the wishes the player has none of
        assertTrue(device.until(() -> texts("name").isEmpty(), 5000));
    }

    @Test
    public void stockCountdownRenewsTheShop() {
        GameServer.Player p = startAsNewGuest();
        // shop_info is called first so the server holds this player's shop 1 before its first
        // offer is bought directly.
        call("shop_info", "player_id", p.id, "shop_id", "1");
        synchronized (Device.server) {
            Map<String, Object> shop = p.shops.get(1);
            Object offer = ((Map<?, ?>) ((List<?>) shop.get("products")).get(0)).get("id");
            call("shop_buy", "player_id", p.id, "shop_id", "1", "offer_id", "" + offer);
            // reset_at is in epoch seconds, so the stock renews 5 s from now.
            shop.put("reset_at", System.currentTimeMillis() / 1000 + 5);
        }
        device.tap("button_shop");
        assertTrue(inRow("name", "Small Potion x 5", "sold").isVisible());
        assertEquals("0 h 0 min", device.textOf("counter"));
        // Shortly after opening, the counter reads 0 h 0 min with the reset seconds away; once it
        // passes, the game reloads the shop, the counter shows 4 h 0 min and the offer can be
        // bought again.
        waitText("counter", "4 h 0 min");
        assertTrue(inRow("name", "Small Potion x 5", "button_buy").isVisible());
    }

    @Test
    public void paidResetRenewsTheShop() {
        GameServer.Player p = openShop();
        device.tap(inRow("name", "Small Potion x 5", "button_buy"));
        waitText("name", "Small Potion");
        device.tap("button_buy");
        assertTrue(inRow("name", "Small Potion x 5", "sold").isVisible());
        // The paid reset costs 10 crystals, taking 200 to 190.
        assertEquals("10", ((InflatedLabel) ((Group) device.find("update_widget")).findActor("price")).getText());
        device.tap("update_button");
        waitText("crystals_count", "190");
        assertEquals(190, p.crystals);
        assertTrue(inRow("name", "Small Potion x 5", "button_buy").isVisible());
    }

    @Test
    public void shopRefusalsOpenGoldDialogOrNotice() {
        GameServer.Player p = startAsNewGuest();
        synchronized (Device.server) {
            // 50 gold is below the potion's 100 price, and 5 crystals are too few for what
            // follows.
            p.gold = 50;
            p.crystals = 5;
        }
        device.tap("button_shop");
        device.tap(inRow("name", "Small Potion x 5", "button_buy"));
        waitText("name", "Small Potion");
        device.tap("button_buy");
        // code 6: the gold dialog, which exchanges crystals for gold
        assertTrue(device.screenText(), device.until(() -> device.find("button_buy", "Buy") != null, 8000));
        synchronized (Device.server) {
            // With 25 crystals the exchange goes through: 20 crystals for 1000 gold, leaving 5
            // crystals and gold 50 + 1000 = 1050.
            p.crystals = 25;
        }
        device.tap("button_buy");
        assertTrue(device.until(() -> p.gold == 1050 && device.find("button_buy", "Buy") == null, 8000));
        assertEquals(5, p.crystals);
        // code 7: a notice
        device.tap(inRow("name", "Big Potion x 1", "button_buy"));
        waitText("name", "Big Potion");
        device.tap("button_buy");
        waitText("message_text", "Not enough crystals.");
        device.tap("button_close");
        // The 10-crystal paid reset is refused the same way with only 5 crystals, and nothing is
        // spent.
        device.tap("update_button");
        waitText("message_text", "Not enough crystals.");
        assertEquals(5, p.crystals);
        assertNull(p.loot.get("exp_big"));
    }

    // ---- bazaar ----

    @Test
    public void guestIsSentToPlatformDialog() {
        startAsNewGuest();
        device.tap("button_bazaar");
        assertTrue(device.screenText(), device.waitFor("button_init"));
        assertEquals("Play Games", device.textOf("platform_label"));
        device.tap("button_back");
        // Backing out of the platform dialog leaves the guest without the bazaar's lot controls.
        assertTrue(device.until(() -> !device.shows("button_init"), 5000));
        assertFalse(device.shows("button_lot"));
    }

    @Test
    public void browseBazaar() {
        clearLots();
        lot("902", "rune_dur_1", 2, 150, 0);
        lot("903", "exp_big", 1, 5, 1);
        lot("901", "soul_ember", 4, 20, 0);
        lot("901", "feather", 3, 60, 0);
        openBazaar();
        waitLots("Health Rune I x 2", "Feather x 3", "Ember Fox Soul x 4", "Big Potion x 1");
        // A second tap on a filter turns it off and restores all four lots.
        tapForLots("filter_souls", "Ember Fox Soul x 4");
        tapForLots("filter_souls", "Health Rune I x 2", "Feather x 3", "Ember Fox Soul x 4", "Big Potion x 1");
        // The first tap sorts by count ascending (1, 2, 3, 4), the second descending (4, 3, 2, 1).
        tapForLots("button_count_sort", "Big Potion x 1", "Health Rune I x 2", "Feather x 3", "Ember Fox Soul x 4");
        tapForLots("button_count_sort", "Ember Fox Soul x 4", "Feather x 3", "Health Rune I x 2", "Big Potion x 1");
        // Only the feather and the potion remain: the rune and the soul fall outside this filter.
        tapForLots("filter_others", "Feather x 3", "Big Potion x 1");
        device.tap("search_field");
        // Typing in the search field sends lot_search, which forLots counts like the other list
        // calls.
        forLots(() -> device.type("rune"), "Health Rune I x 2");
        // This player has listed nothing, so the player-lots view is empty and the others' lots
        // are hidden.
        tapForLots("button_player_lots");
        assertFalse(device.shows("foreign_lots"));
    }

    @Test
    public void buyLot() {
        clearLots();
        lot("903", "exp_big", 1, 5, 1);
        GameServer.Player p = openBazaar();
        GameServer.Player seller = Device.server.player("903");
        int sellerCrystals = seller.crystals;
        device.tap(inRow("name_count", "Big Potion x 1", "button_buy"));
        // Crystals go from 200 to 195 for the 5-crystal lot; the seller gains the full 5 and the
        // lot is gone.
        waitText("crystals_count", "195");
        waitLots();
        assertEquals(1, (int) p.loot.get("exp_big"));
        assertEquals(sellerCrystals + 5, seller.crystals);
        assertNull(lotOf("903"));
    }

    @Test
    public void putItemUpWithinLimits() {
        clearLots();
        GameServer.Player p = openBazaar();
        // the item picker lists the items the game holds when it opens: let the player's items arrive first
        assertTrue(device.until(TradeTest::netIdle, 8000));
        device.frame();
        device.tap("button_lot");
        device.tap(stable("name", "Feather"));
        waitText("description", "Traders buy it.");
        device.tap("button_select");
        assertTrue(device.waitFor("button_submit"));
        assertEquals("Feather", device.textOf("name"));
        // the count starts at all the player owns and wraps within 1..owned; the price starts at 1 and never goes below
        assertEquals("2", device.textOf("count_picker"));
        device.tap(pickerButton("count_picker", true));
        assertEquals("1", device.textOf("count_picker"));
        device.tap(pickerButton("count_picker", true));
        assertEquals("1", device.textOf("price_picker"));
        device.tap(pickerButton("price_picker", false));
        // Lowering from 1 wraps to Integer.MAX_VALUE / 2; two raises then wrap to 1 and step to 2.
        assertEquals(String.valueOf(Integer.MAX_VALUE / 2), device.textOf("price_picker"));
        for (int i = 0; i < 2; i++) device.tap(pickerButton("price_picker", true));
        assertEquals("2", device.textOf("price_picker"));
        device.tap("button_valuta_1");
        device.tap("button_time_1");
        device.tap("button_submit");
        assertTrue(device.until(() -> lotOf(p.id) != null, 8000));
        GameServer.Lot l = lotOf(p.id);
        // The lot stores the chosen count 2, price 2, currency 1 and duration 1.
        assertEquals(Arrays.asList("feather", 2, 2, 1, 1), Arrays.asList(l.lootId, l.count, l.price, l.valuta, l.duration));
        assertNull(p.loot.get("feather"));
        assertTrue(inRow("name_count", "Feather x 2", "button_remove").isVisible());
        // Currency 1 shows the crystal icon, as the crystal-priced lot does in
        // lotsAreBoughtInTheirOwnCurrency.
        assertEquals("icon_jevel", iconOf(inRow("name_count", "Feather x 2", "valuta")));
    }

    @Test
    public void withdrawLot() {
        clearLots();
        GameServer.Player p = openBazaar();
        // The lot is created on the server directly; opening the player's lots fetches it into the
        // list.
        call("lot_create", "player_id", p.id, "loot_id", "feather", "count", "2", "price", "7", "valuta", "0", "duration", "2");
        device.tap("button_player_lots");
        device.tap(inRow("name_count", "Feather x 2", "button_remove"));
        waitLots();
        assertNull(lotOf(p.id));
        // Withdrawing returns both feathers to the player's loot.
        assertEquals(2, (int) p.loot.get("feather"));
    }

    @Test
    public void lotsAreBoughtInTheirOwnCurrency() {
        clearLots();
        lot("903", "exp_big", 1, 5, 1);
        lot("902", "rune_dur_1", 2, 150, 0);
        GameServer.Player p = openBazaar();
        synchronized (Device.server) {
            // 3 crystals are fewer than the 5-crystal lot costs.
            p.crystals = 3;
        }
        assertEquals("icon_jevel", iconOf(((Group) inRow("name_count", "Big Potion x 1", "button_buy")).findActor("valuta")));
        assertEquals("icon_coin", iconOf(((Group) inRow("name_count", "Health Rune I x 2", "button_buy")).findActor("valuta")));
        // too few crystals: the server refuses and the lot stays
        device.tap(inRow("name_count", "Big Potion x 1", "button_buy"));
        device.tap(inRow("name_count", "Health Rune I x 2", "button_buy"));
        waitLots("Big Potion x 1");
        // 1700 is 2000 minus 2 × 150, so the rune lot's price is charged per item and paid in gold
        // while crystals stay at 3.
        assertEquals(1700, p.gold);
        assertEquals(3, p.crystals);
        assertTrue(lotOf("903") != null);
        assertNull(p.loot.get("exp_big"));
    }

    // ---- in-app purchases ----

    @Test
    public void guestIsAskedForPlatform() {
        startAsNewGuest();
        device.tap("button_iap");
        assertTrue(device.screenText(), device.waitFor("button_" + SKU_S));
        // Each of the five packs shows the platform name and a sign-in hint instead of a price.
        for (String s : new String[] {"s", "m", "l", "xl", "xxl"}) {
            assertEquals("Google Play", device.textOf("text_" + s + ".crystals.belreno_price"));
            assertEquals("Sign in to the game platform first.", device.textOf("text_" + s + ".crystals.belreno_name"));
        }
        device.tap("button_" + SKU_S);
        assertTrue(device.screenText(), device.waitFor("button_init"));
    }

    @Test
    public void purchaseIsUnpaid() {
        GameServer.Player p = startBound();
        device.tap("button_iap");
        // Bound players see prices from the billing manager.
        waitText("text_" + SKU_S + "_price", "$0.99 USD");
        assertEquals("$1.99 USD", device.textOf("text_m.crystals.belreno_price"));
        assertEquals(SKU_S + " ", device.textOf("text_" + SKU_S + "_name"));
        device.tap("button_" + SKU_S);
        assertTrue(device.until(() -> String.valueOf(device.textOf("pay_message")).contains("was not paid"), 5000));
        // The unpaid purchase leaves crystals at 200.
        assertEquals(200, p.crystals);
    }

    @Test
    public void paidPurchaseReportsIapAndRaisesVip() {
        GameServer.Player p = startBound();
        device.tap("button_iap");
        waitText("text_vip_info_details", "0 / 100");
        assertEquals("0", device.textOf("text_vip_info"));
        // This flag makes the billing manager report the purchase as paid; the @After hook clears
        // it.
        PurchaseManagerGoogleBilling.paid = true;
        device.tap("button_" + SKU_S);
        assertTrue(device.until(() -> p.crystals == 250, 8000));
        waitText("pay_message", "Purchased: " + SKU_S + " ");
        waitText("text_vip_info_details", "50 / 100");
        assertEquals(50, p.vipPoints);
        // 50 of 100 VIP points draws the progress bar at half the bar's width, within 1 pixel.
        assertEquals(device.find("bar_vip").getWidth() / 2, device.find("progress_vip").getWidth(), 1);
        device.tap("button_help");
        VipInfo[] info = {null};
        // The help popup is found among the stage's root actors, and a tap on it must remove it
        // from the stage.
        for (Actor a : device.stage().getActors()) if (a instanceof VipInfo) info[0] = (VipInfo) a;
        assertTrue(info[0] != null);
        device.tap(info[0]);
        assertTrue(device.until(() -> info[0].getStage() == null, 3000));
    }

    @Test
    public void exchangeResources() {
        GameServer.Player p = startAsNewGuest();
        device.tap("button_iap");
        device.tap("button_resource");
        device.tap("button_energy_100");
        waitText("pay_message", "Purchased.");
        assertEquals(130, p.energy);
        // The exchange costs 20 crystals, taking 200 to 180.
        assertEquals(180, p.crystals);
    }

    @Test
    public void exchangeRefusals() {
        GameServer.Player p = startAsNewGuest();
        synchronized (Device.server) {
            p.gold = 500;
        }
        device.tap("button_iap");
        device.tap("button_resource");
        // code 6: the gold dialog
        device.tap("button_stone_15");
        assertTrue(device.screenText(), device.until(() -> device.find("button_buy", "Buy") != null, 8000));
        device.tap("button_buy");
        // The gold dialog adds 1000 gold, taking 500 to 1500.
        assertTrue(device.until(() -> p.gold == 1500 && device.find("button_buy", "Buy") == null, 8000));
        // code 2: bought already
        device.tap("button_radius_8");
        // radius_8 costs 1000 gold, back to 500; a second purchase is refused with code 2.
        assertTrue(device.until(() -> p.gold == 500, 8000));
        device.tap("button_radius_8");
        waitText("message_text", "Already bought.");
        device.tap("button_close");
        // code 7: too few crystals
        synchronized (Device.server) {
            p.crystals = 10;
        }
        device.tap("button_stone_30");
        waitText("message_text", "Not enough crystals.");
        waitText("pay_message", "Not enough crystals.");
        // Stone is still 50, so neither refused exchange added any.
        assertEquals(50, p.stone);
    }
}
