/*
 * Handles the dungeon list and the server calls for attacking a dungeon part and reporting a win
 * or a loss. setData rebuilds dungeonList from a JSON object with a "list" key and sends EV_LIST.
 * A dungeon attack does not register a battle itself; it sends EV_ATTACK with the BattleInfo, and
 * listeners start the fight. When the fight ends, dungeonWin or dungeonLose reports the result,
 * and each answers with its own event.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.vo.DungeonDescriptor;
import com.belreno.game.mvc.vo.battle.BattleInfo;

import com.drataro.mvc.patterns.proxy.Proxy;

public class DungeonProxy extends Proxy
{
    public static final String NAME = "DungeonProxy";

    public static final String EV_LIST = "DungeonProxyList";
    public static final String EV_ATTACK = "DungeonProxyAttack";
    public static final String EV_WIN = "DungeonProxyWin";
    public static final String EV_LOSE = "DungeonProxyLose";

    /**
     * Filled only through setData; each entry is a DungeonDescriptor built from one JSON element.
     */
    public Array<DungeonDescriptor> dungeonList = new Array<>(16);

    public DungeonProxy()
    {
        super(NAME);
    }

    public void dungeonAttack(final DungeonDescriptor.DungeonPart dungeonPart)
    {
        final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");

        apiProxy.dungeonAttack(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue data)
            {
                final JsonValue battleJson = data.get("battle");
                // The BattleInfo is built from both the part that was attacked and the server's
                // battle JSON, so listeners get the dungeon id and slot along with the battle.
                BattleInfo info = BattleInfo.createDungeon(dungeonPart, battleJson);
                sendNotification(EV_ATTACK, info);
            }

            @Override
            public void fail(JsonValue data)
            {
                // Each known failure code opens its own dialog: no energy opens the energy dialog,
                // and the other four show a notice. Any other code is ignored silently.
                int code = data.getInt("code");
                if (code == ApiProxy.Codes.NO_ENERGY) {
                    sendNotification("cmd_dlg_energy");
                } else if (code == ApiProxy.Codes.WRONG_STATE) {
                    sendNotification("cmd_dlg_notify", "@s:dungeon_already_passed");
                } else if (code == ApiProxy.Codes.ALREADY_EXISTS) {
                    sendNotification("cmd_dlg_notify", "@s:dungeon_you_passed");
                } else if (code == ApiProxy.Codes.NO_SQUAD) {
                    sendNotification("cmd_dlg_notify", "@s:fail_squad_msg");
                } else if (code == ApiProxy.Codes.NO_CRYSTALS) {
                    sendNotification("cmd_dlg_notify", "@s:fail_no_crystals");
                }
            }
        }, playerProxy.id, dungeonPart.dungeonId, dungeonPart.slot, playerProxy.getPveSquad().asArray());
    }

    public void dungeonWin(long dungeonId, int slot, long battleId, Array<Long> heroIds, Array<Long> enemyIds)
    {
        final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");

        apiProxy.dungeonWin(new ApiProxy.ResponseListener() {
            @Override
            public void success(final JsonValue data)
            {
                // The raw reply is passed on unchanged, so listeners of EV_WIN read the reward
                // fields from it themselves.
                sendNotification(EV_WIN, data);
            }

            @Override
            public void fail(JsonValue data)
            {
                // Only WRONG_STATE gets a message here; other failures of the win report show
                // nothing.
                int code = data.getInt("code");
                if (code == ApiProxy.Codes.WRONG_STATE) {
                    sendNotification("cmd_dlg_notify", "@s:dungeon_already_passed");
                }
            }
        }, playerProxy.id, dungeonId, slot, battleId, heroIds, enemyIds);
    }

    public void dungeonLose(long dungeonId, int slot, long battleId)
    {
        final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");

        apiProxy.dungeonLose(new ApiProxy.ResponseListener() {
            @Override
            public void success(final JsonValue data)
            {
                // EV_LOSE carries no body; the reply data is ignored.
                sendNotification(EV_LOSE);
            }
        }, playerProxy.id, dungeonId, slot, battleId);
    }

    @Override
    public void setData(Object data)
    {
        if (data instanceof JsonValue) {
            JsonValue json = (JsonValue) data;
            // Without a "list" key the current dungeons stay; with one, they are cleared and
            // rebuilt from scratch.
            if (json.has("list")) {
                dungeonList.clear();
                populateDungeons(json.get("list"));
            }
        }
    }

    private void populateDungeons(JsonValue listJson)
    {
        // A null list returns without sending EV_LIST, even though setData has already cleared
        // dungeonList.
        if (listJson == null) {
            return;
        }

        for (JsonValue child = listJson.child; child != null; child = child.next) {
            dungeonList.add(new DungeonDescriptor(child));
        }

        sendNotification(EV_LIST);
    }

}
