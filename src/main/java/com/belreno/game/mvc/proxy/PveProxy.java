/*
 * Sends PvE battle requests to ApiProxy for the player registered under PlayerProxy.NAME. info
 * asks about a wild pet at the device location and publishes EV_INFO, with null on failure. start
 * sends the squad's pet ids and the non-skipped enemy ids, and on success registers a BattleProxy
 * for the returned battle before switching to the arena screen. win and lose report the outcome
 * and pass the server's reply on in EV_WIN or EV_LOSE.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.drataro.inflater.WidgetInflater;

import com.drataro.mvc.patterns.proxy.Proxy;

/**
 * Logic of pve battle mode.
 */

public class PveProxy extends Proxy {

    public static final String NAME = "PveProxy";
    public static final String EV_INFO = "PveProxyInfo";
    public static final String EV_START_FAIL = "PveProxyStartFail";
    public static final String EV_LOSE = "PveProxyLose";
    public static final String EV_WIN = "PveProxyWin";

    public PveProxy() {
        super(NAME);
    }

    public void info(final PetInfoWild pet) {

        final PlayerProxy player = (PlayerProxy) facade.retrieveProxy(PlayerProxy.NAME);
        final PlatformProxy platform = (PlatformProxy) facade.retrieveProxy("PlatformProxy");

        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        api.battleInfo(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue result) {
                BattleInfo battle = BattleInfo.createPve(result.get("battle"));
                sendNotification(EV_INFO, battle);
            }

            @Override
            public void fail(JsonValue result) {
                int errCode = result.getInt("code");
                // Reads the distance from the failure's message object, -1 when absent, truncated
                // so that 152.7 becomes 152.
                int dist = (int) result.get("message").getFloat("distance", -1);

                String msg;
                if (errCode == ApiProxy.Codes.TOO_FAR) {
                    // TOO_FAR builds a formatted message from the reported distance and the
                    // player's battle_radius; any other code uses the generic battle failure text.
                    msg = WidgetInflater.getInstance().formatString("@s:fail_far_msg", dist, player.battle_radius);
                } else {
                    msg = "@s:fail_battle_msg";
                }
                sendNotification("cmd_dlg_notify", msg);

                // EV_INFO is still sent, with null, so listeners waiting for info learn that no
                // battle is available.
                sendNotification(EV_INFO, null);
            }
        }, player.id, platform.getLocation(), pet.pet_id);
    }

    public void start(BattleInfo info) {

        PlayerProxy player = (PlayerProxy) facade.retrieveProxy(PlayerProxy.NAME);

        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        api.battleStart(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue jv) {

                BattleInfo battle = BattleInfo.createPve(jv.get("battle"));
                // A new BattleProxy is registered from the server's battle, using that battle's
                // own enemy list.
                facade.registerProxy(new BattleProxy(battle, battle.getEnemies()));
                sendNotification("cmd_screen_battle_arena");
            }

            @Override
            public void fail(JsonValue jv) {

                int errCode = jv.getInt("code");

                // Running out of energy opens the energy dialog only, and EV_START_FAIL is not
                // sent in this case.
                if (errCode == ApiProxy.Codes.NO_ENERGY) {
                    // not enough energy
                    sendNotification("cmd_dlg_energy");
                    return;
                }

                String dlgText = "@s:fail_battle_msg";
                // Missing pets and a missing squad both map to the squad message.
                if (errCode == ApiProxy.Codes.NO_PETS || errCode == ApiProxy.Codes.NO_SQUAD) {
                    dlgText = "@s:fail_squad_msg";
                }

                sendNotification("cmd_dlg_notify", dlgText);

                sendNotification(EV_START_FAIL);
            }
        }, player.id, getPlayerPetIds(info), getNonSkippedEnemyIds(info));
    }

    public void win(long battle_id, Array<Long> player_pet_ids, Array<Long> enemyIds) {

        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        api.battleWin(new ApiProxy.ResponseListener() {
            @Override
            public void success(final JsonValue result) {
                // The server reply is forwarded untouched as the EV_WIN payload.
                sendNotification(EV_WIN, result);
            }
        }, battle_id, player_pet_ids, enemyIds);
    }

    public void lose(long battle_id) {

        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        api.battleLose(new ApiProxy.ResponseListener() {
            @Override
            public void success(final JsonValue result) {
                sendNotification(EV_LOSE, result);
            }
        }, battle_id);
    }

    /**
     * Collects pet_id of each squad member, in squad order.
     */
    private Array<Long> getPlayerPetIds(BattleInfo battle) {

        final Array<Long> ids = new Array<Long>();

        PetSquad<PetInfoPlayer> squad = battle.getPlayerSquad();
        for (int i = 0; i < squad.getSize(); i++) {
            PetInfoPlayer pet = squad.get(i);
            ids.add(pet.pet_id);
        }

        return ids;
    }

    /**
     * Enemies flagged skipped are left out of the start request; every enemy is cast to
     * PetInfoWild.
     */
    protected Array<Long> getNonSkippedEnemyIds(BattleInfo battle) {

        final Array<Long> enemy_ids = new Array<Long>();
        for (int i = 0; i < battle.getEnemies().size; i++) {
            PetInfoWild pet = (PetInfoWild) battle.getEnemies().get(i);
            if (!pet.skipped) {
                enemy_ids.add(pet.pet_id);
            }
        }
        return enemy_ids;
    }

}
