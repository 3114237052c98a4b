/*
 * Spreads each server response across the game's data proxies. For every cmd_sr_response whose
 * body is a JSON object, each known top-level key that is present is handed to the proxy that owns
 * that data. Keys are checked independently, so one response can update several proxies, and
 * absent keys leave their proxies untouched. For example, a body with only "player" and "loot"
 * calls PlayerProxy.setData and InventoryProxy.updateLoot and nothing else. The mediator has no
 * view component and keeps no state of its own.
 */
package com.belreno.game.mvc.mediator;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.proxy.BossProxy;
import com.belreno.game.mvc.proxy.DungeonProxy;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.proxy.MapProxy;
import com.belreno.game.mvc.proxy.PlayerPetsProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.QuestProxy;
import com.belreno.game.mvc.proxy.RegionProxy;

import com.drataro.mvc.patterns.mediator.Mediator;

public class AutoApiMediator extends Mediator {

    public static final String NAME = "AutoApiMediator";

    /**
     * These strings must match the response's keys exactly as written, including "dangeon".
     */
    private static final String ENTRY_PLAYER = "player";
    private static final String ENTRY_PETS = "pets";
    private static final String ENTRY_LOOT = "loot";
    private static final String ENTRY_QUEST = "quests";
    private static final String ENTRY_WILD_PET = "wild_pet";
    private static final String ENTRY_PORTAL = "portal";
    private static final String ENTRY_TRADER = "trader";
    private static final String ENTRY_DANGEON = "dangeon";
    private static final String ENTRY_REGION = "region";
    private static final String ENTRY_WILD_BOSS = "wild_boss";

    public AutoApiMediator() {
        super(NAME, null);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] {
                "cmd_sr_response"
        };
    }

    @Override
    public void handleNotification(final String notificationName, final Object body, final String type) {
        JsonValue data;
        switch (notificationName) {
        case "cmd_sr_response":
            data = (JsonValue)body;
            // Null bodies and JSON arrays are ignored, because only an object carries named
            // entries.
            if (data != null && !data.isArray()) {
                // Entries are applied in this fixed order, starting with the player. Each named
                // proxy must be registered whenever its key can appear, because the lookup result
                // is cast and used without a null check.
                if (data.has(ENTRY_PLAYER)) {
                    ((PlayerProxy) facade.retrieveProxy("PlayerProxy")).setData(data.get(ENTRY_PLAYER));
                }
                if (data.has(ENTRY_PETS)) {
                    ((PlayerPetsProxy) facade.retrieveProxy("PlayerPetsProxy")).updatePets(data.get(ENTRY_PETS));
                }
                if (data.has(ENTRY_LOOT)) {
                    ((InventoryProxy) facade.retrieveProxy("InventoryProxy")).updateLoot(data.get(ENTRY_LOOT));
                }
                if (data.has(ENTRY_QUEST)) {
                    ((QuestProxy) facade.retrieveProxy("QuestProxy")).update(data.get(ENTRY_QUEST));
                }
                // Three different keys feed the same MapProxy through separate setters, so wild
                // pets, portals and traders can each be refreshed on their own.
                if (data.has(ENTRY_WILD_PET)) {
                    ((MapProxy) facade.retrieveProxy("MapProxy")).setWildPets(data.get(ENTRY_WILD_PET));
                }
                if (data.has(ENTRY_PORTAL)) {
                    ((MapProxy) facade.retrieveProxy("MapProxy")).setPortals(data.get(ENTRY_PORTAL));
                }
                if (data.has(ENTRY_TRADER)) {
                    ((MapProxy) facade.retrieveProxy("MapProxy")).setTraders(data.get(ENTRY_TRADER));
                }
                if (data.has(ENTRY_DANGEON)) {
                    ((DungeonProxy)facade.retrieveProxy("DungeonProxy")).setData(data.get(ENTRY_DANGEON));
                }
                if (data.has(ENTRY_REGION)) {
                    ((RegionProxy)facade.retrieveProxy("RegionProxy")).setData(data.get(ENTRY_REGION));
                }
                if (data.has(ENTRY_WILD_BOSS)) {
                    ((BossProxy)facade.retrieveProxy("BossProxy")).setData(data.get(ENTRY_WILD_BOSS));
                }
            }
            break;
        }
    }
}
