/*
 * Wraps the server's player-versus-player calls: finding an opponent, starting a battle, and
 * reporting a win or loss. Each public method looks up ApiProxy and PlayerProxy from the facade,
 * sends one request, and on success relays the reply as one of the EV_ notifications. Mediators or
 * commands listening for those names react to the reply. The class keeps no state of its own, so
 * calls can come in any order, though the server presumably expects a battle started by start to
 * be closed by win or lose.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.vo.battle.BattleInfo;

import com.drataro.mvc.patterns.proxy.Proxy;

public class PvpProxy extends Proxy {

    public static final String NAME = "PvpProxy";
    public static final String EV_FIND = NAME + "Find";
    public static final String EV_START = NAME + "Start";
    public static final String EV_WIN = NAME + "Win";
    public static final String EV_LOSE = NAME + "Lose";

    public PvpProxy() {
        super(NAME);
    }

    /**
     * Find enemy by distance.
     */
    public void findByDistance() {
        // Proxies are looked up on each call rather than cached, so this works whenever ApiProxy
        // and PlayerProxy are registered with the facade at call time.
        final ApiProxy api = (ApiProxy) facade.retrieveProxy( "ApiProxy" );
        final PlayerProxy player = (PlayerProxy) facade.retrieveProxy( "PlayerProxy" );
        api.pvpFindByDistance(
                new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                        // The raw JSON reply is forwarded unparsed; listeners of EV_FIND must read
                        // the opponent data themselves.
                        sendNotification( EV_FIND, response );
                    }
                },
                player.id
        );
    }

    /**
     * Find enemy by rating.
     */
    public void findByRating() {
        final ApiProxy api = (ApiProxy) facade.retrieveProxy( "ApiProxy" );
        final PlayerProxy player = (PlayerProxy) facade.retrieveProxy( "PlayerProxy" );
        api.pvpFindByRating(
                new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                        // Both search methods post the same EV_FIND name, so a listener cannot
                        // tell from the notification which search produced the reply.
                        sendNotification( EV_FIND, response );
                    }
                },
                player.id
        );
    }

    /**
     * Start battle.
     */
    public void start(String type) {
        final ApiProxy api = (ApiProxy) facade.retrieveProxy( "ApiProxy" );
        final PlayerProxy player = (PlayerProxy) facade.retrieveProxy( "PlayerProxy" );

        // A PvP squad with no members stops the request before it is sent: the player gets a
        // notify dialog with the fail_squad_msg string key, and EV_START is not posted.
        if ( player.getPvpSquad().getSize() == 0 ) {
            sendNotification( "cmd_dlg_notify", "@s:fail_squad_msg" );
            return;
        }

        api.pvpStart(
                new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                        // Only the "pvp" child of the reply is turned into a BattleInfo, and
                        // listeners of EV_START receive that object rather than raw JSON.
                        BattleInfo info = BattleInfo.createPvp( response.get( "pvp" ) );
                        sendNotification( EV_START, info );
                    }

                    @Override
                    public void fail(JsonValue response) {
                        // A failure with code 6 opens the gold dialog. Any other failure code is
                        // ignored here, and no notification is posted.
                        if ( response.getInt( "code" ) == 6 ) {
                            sendNotification( "cmd_dlg_gold" );
                        }
                    }
                },
                player.id,
                type
        );
    }

    /**
     * Win.
     */
    public void win(long battleId, Array<Long> ids, String data) {
        final ApiProxy api = (ApiProxy) facade.retrieveProxy( "ApiProxy" );
        final PlayerProxy player = (PlayerProxy) facade.retrieveProxy( "PlayerProxy" );
        final PlayerPetsProxy zoo = (PlayerPetsProxy) facade.retrieveProxy( "PlayerPetsProxy" );
        api.pvpWin(
                new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                        // The win reply is relayed unchanged under EV_WIN.
                        sendNotification( EV_WIN, response );
                    }
                },
                battleId,
                ids,
                data
        );
    }

    /**
     * Lose.
     */
    public void lose(long battleId, String reason) {
        final ApiProxy api = (ApiProxy) facade.retrieveProxy( "ApiProxy" );
        final PlayerProxy player = (PlayerProxy) facade.retrieveProxy( "PlayerProxy" );
        api.pvpLose(
                new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                        // The loss reply is relayed unchanged under EV_LOSE.
                        sendNotification( EV_LOSE, response );
                    }
                },
                battleId,
                reason
        );
    }


}
