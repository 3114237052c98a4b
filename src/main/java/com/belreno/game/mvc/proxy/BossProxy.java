/*
 * Holds the list of boss enemies and runs boss fights through ApiProxy. setData fills the list
 * from a JSON object that has a "list" key and announces it with EV_LIST. attack starts a fight on
 * the server, registers a BattleProxy for it and switches to the battle screen. complete reports
 * the outcome and passes the final BattleInfo out with EV_COMPLETE.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.pet.PetInfoBoss;

import com.drataro.mvc.patterns.proxy.Proxy;

public class BossProxy extends Proxy
{
    public static final String NAME = "BossProxy";

    public static final String EV_LIST = "BossProxyList";
    public static final String EV_COMPLETE = "BossProxyComplete";
    /**
     * Filled only through setData; each entry is built with GameProxy's petFactory.
     */
    public Array<PetInfoBoss> list = new Array<>(16);

    public BossProxy()
    {
        super(NAME);
    }

    public void attack(final PetInfoBoss petBoss)
    {
        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");
        final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");

        apiProxy.bossAttack(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue data)
            {
                JsonValue battleJson = data.get("battle");
                BattleInfo info = BattleInfo.createBoss(battleJson);
                // The BattleProxy is registered before the screen command is sent so the battle
                // data is in the facade by the time that command runs.
                facade.registerProxy(new BattleProxy(info, info.getEnemies()));
                sendNotification("cmd_screen_battle_arena");
            }

            @Override
            public void fail(JsonValue data)
            {
                // Only the crystal shortage gets a dialog; any other failure code ends with no
                // feedback and no screen change.
                int code = data.getInt("code");
                if (code == ApiProxy.Codes.NO_CRYSTALS) {
                    sendNotification("cmd_dlg_notify", "@s:fail_no_crystals");
                }
            }
        }, playerProxy.id, petBoss.pet_id, playerProxy.getPveSquad());
    }

    public void complete(long battle_id, int result)
    {
        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");
        final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");

        apiProxy.bossComplete(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue data)
            {
                final JsonValue battleJson = data.get("battle");
                BattleInfo info = BattleInfo.createBoss(battleJson);
                // The BattleInfo rebuilt from the server's reply, not the data that was sent, goes
                // out as the notification body.
                sendNotification(EV_COMPLETE, info);
            }
        }, playerProxy.id, battle_id, result);
    }

    @Override
    public void setData(Object data)
    {
        if (data instanceof JsonValue) {
            JsonValue json = (JsonValue) data;
            // Without a "list" key the current list is kept; with one, the list is cleared and
            // rebuilt, so the data is replaced rather than merged.
            if (json.has("list")) {
                list.clear();
                populateList(json.get("list"));
            }
        }
    }

    private void populateList(JsonValue listJson)
    {
        // A null list returns early without sending EV_LIST, even though setData has already
        // cleared the array.
        if (listJson == null) {
            return;
        }

        GameProxy gameProxy = (GameProxy) GameFacade.getInstance().retrieveProxy("GameProxy");
        for (JsonValue child = listJson.child; child != null; child = child.next) {
            list.add(new PetInfoBoss(gameProxy.petFactory, child));
        }

        sendNotification(EV_LIST);
    }

}
