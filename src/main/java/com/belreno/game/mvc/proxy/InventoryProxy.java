/*
 * Keeps the player's inventory as loot entries sorted into per-type lists, along with an id map
 * and an all list. Each entry's type is looked up through GameProxy's loot descriptors. load() and
 * updateLoot() both rebuild everything through parseLoot and then send EV_CHANGED. The current
 * mode picks the list that getSelectedItems returns. Rune combining and item use are sent to
 * ApiProxy with the PlayerProxy id; their success responses change nothing here.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.LootInfoPlayer;
import com.drataro.utils.Trace;

import java.util.HashMap;

import com.drataro.mvc.patterns.proxy.Proxy;

public class InventoryProxy extends Proxy {
    public static final String NAME = "InventoryProxy";
    public static final String EV_CHANGED = NAME + "Changed";
    private GameProxy gameProxy;

    /**
     * Holds each parsed entry by loot id, plus the synthetic wood and stone entries.
     */
    private HashMap<String,LootInfoPlayer> items = new HashMap<String,LootInfoPlayer>();

    private Array<LootInfoPlayer>
        runes = new Array<LootInfoPlayer>(32),
        exp = new Array<LootInfoPlayer>(32),
        souls = new Array<LootInfoPlayer>(32),
        petEquip = new Array<LootInfoPlayer>(32),
        drafts = new Array<LootInfoPlayer>(32),
        others = new Array<LootInfoPlayer>(32),
        all = new Array<LootInfoPlayer>(32);

    /**
     * Selects the list returned by getSelectedItems. Mode names match the descriptor type strings
     * that parseLoot tests.
     */
    private String mode = "rune";

    public String getMode() {
        return mode;
    }

    public void setMode(String value) {
        // Invalid or unchanged values are ignored, so EV_CHANGED is sent only on a real switch.
        if (LootDescriptor.isValidMode(value) && (!value.equals(mode))) {
            mode = value;
            sendNotification(EV_CHANGED);
        }
    }

    public Array<LootInfoPlayer> getSelectedItems() {
        return _list();
    }

    public LootInfoPlayer find(String lootId) {
        return items.get(lootId);
    }

    public int count(String lootId) {
        // Unknown ids count as 0 instead of giving null.
        return items.get(lootId) == null ? 0 : items.get(lootId).count;
    }

    public Array<LootInfoPlayer> getRunes() {
        return runes;
    }

    public Array<LootInfoPlayer> getExp() {
        return exp;
    }

    public Array<LootInfoPlayer> getSouls() {
        return souls;
    }

    public Array<LootInfoPlayer> getPetEquip() {
        return petEquip;
    }

    public int totalExp() {
        int n = 0;
        // Adds up stack counts, so stacks of 3 and 5 give 8.
        for (LootInfoPlayer i: exp) {
            n = n + i.count;
        }
        return n;
    }

    public void load() {
        final PlayerProxy playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
        ApiProxy apiProxy = (ApiProxy)facade.retrieveProxy("ApiProxy");
        apiProxy.lootList(
            new ApiProxy.ResponseListener() {
                public void success(JsonValue data) {
                    parseLoot(data.get("loot"));
                    sendNotification(EV_CHANGED);
                }
            }, playerProxy.id);
    }

    public void combineRune(final String runeId) {
        final PlayerProxy playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
        ApiProxy apiProxy = (ApiProxy)facade.retrieveProxy("ApiProxy");
        apiProxy.runeCombine(
            new ApiProxy.ResponseListener() {
                public void fail(JsonValue data) {
                    // Only WRONG_PARAM shows a message. Any failure still sends EV_CHANGED so that
                    // views redraw from the current lists.
                    if (data.getInt("code") == ApiProxy.Codes.WRONG_PARAM)
                        sendNotification("cmd_dlg_notify", "@s:fail_combine_no_rune");
                    sendNotification(EV_CHANGED);
                }

                public void success(JsonValue data) {
                    //do nothing
                }
            }, playerProxy.id, runeId);

    }

    public void applyItem(final String lootId) {
        final PlayerProxy playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
        ApiProxy apiProxy = (ApiProxy)facade.retrieveProxy("ApiProxy");
        apiProxy.lootUse(
            new ApiProxy.ResponseListener() {
                public void success(JsonValue data) {
                    //do nothing
                }
            }, playerProxy.id, lootId);
    }

    public void applyItem(final String lootId, long enduranceId) {
        final PlayerProxy playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
        ApiProxy apiProxy = (ApiProxy)facade.retrieveProxy("ApiProxy");
        // Same as the single-argument version, but also passes enduranceId as the item's target.
        apiProxy.lootApply2(
            new ApiProxy.ResponseListener() {
                public void success(JsonValue data) {
                    //do nothing
                }
            }, playerProxy.id, enduranceId, lootId);
    }

    public InventoryProxy() {
        super(NAME);
    }

    @Override
    public void onRegister() {
        super.onRegister();
        // parseLoot needs this reference, so loot must not be parsed before registration.
        gameProxy = (GameProxy)facade.retrieveProxy(GameProxy.NAME);
    }

    @Override
    public void onRemove() {
        super.onRemove();
    }

    public void updateLoot(JsonValue loot) {
        // A missing loot section leaves the inventory as it is and sends no notification.
        if (loot == null) return;
        parseLoot(loot);
        sendNotification(EV_CHANGED);
    }

    private void parseLoot(JsonValue loot) {
        if (loot == null) return;

        // Every list and the map are rebuilt from scratch, so items missing from the new payload
        // disappear.
        runes.clear();
        exp.clear();
        souls.clear();
        petEquip.clear();
        drafts.clear();
        others.clear();
        all.clear();
        items.clear();

        for (loot = loot.child; loot != null; loot = loot.next) {
            LootInfoPlayer item = LootInfoPlayer.create(loot);

            LootDescriptor descriptor = gameProxy.getLootDescriptor(item.lootId);
            // Loot whose descriptor is not loaded yet is left out of every list and of the map.
            if (descriptor == null) {
                Trace.error(this, "!!!!Unknown loot type: " + item.lootId);
                continue;
            }

            if ("exp".equals(descriptor.type)) exp.add(item);
            else if ("rune".equals(descriptor.type)) runes.add(item);
            else if ("soul".equals(descriptor.type)) souls.add(item);
            else if ("pet_equip".equals(descriptor.type)) { petEquip.add(item); others.add(item); }
            else if ("draft".equals(descriptor.type)) { drafts.add(item); others.add(item); }
            else if ("other".equals(descriptor.type)) others.add(item);

            all.add(item);
            items.put(item.lootId, item);
        }

        // Only exp and all are sorted; the other lists keep payload order.
        exp.sort(LootInfoPlayer.COMPARATOR);

        final PlayerProxy playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");

        // Wood and stone come from PlayerProxy, not from the loot payload. They are added after
        // the exp sort and only to the map and all.
        items.put("wood", LootInfoPlayer.wood(playerProxy.wood));
        all.add(items.get("wood"));

        items.put("stone", LootInfoPlayer.stone(playerProxy.stone));
        all.add(items.get("stone"));

        all.sort(LootInfoPlayer.COMPARATOR);

    }

    private Array<LootInfoPlayer> _list() {
        if ("rune".equals(mode)) return runes;
        if ("exp".equals(mode)) return exp;
        if ("soul".equals(mode)) return souls;
        if ("pet_equip".equals(mode)) return petEquip;
        if ("draft".equals(mode)) return drafts;
        if ("other".equals(mode)) return others;
        // The empty mode shows everything. Any other unknown mode gets a fresh empty array, so
        // callers never receive null.
        if ("".equals(mode)) return all;

        return new Array<LootInfoPlayer>();
    }
}
