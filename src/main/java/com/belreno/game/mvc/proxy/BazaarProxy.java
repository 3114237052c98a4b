/*
 * Keeps the client's copy of marketplace lots in two arrays: allLots holds the latest list or
 * search result, and playerLots holds the current player's own lots. Each public method asks
 * ApiProxy for one request, using the player id from PlayerProxy where needed. Only the success
 * callback changes the arrays, and it then sends EV_LIST or EV_PLAYER so views can re-read them.
 * Buying or removing a lot does not reload anything; the lot is taken out of both arrays locally
 * by id.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.vo.LotVo;

import com.drataro.mvc.patterns.proxy.Proxy;

public class BazaarProxy extends Proxy
{
    public static final String NAME = "BazaarProxy";

    public static final String SORT_COUNT = "count";
    public static final String SORT_PRICE = "price";
    public static final String ORDER_ASC = "ASC";
    public static final String ORDER_DESC = "DESC";

    public static final int HOUR_12 = 0;
    public static final int HOUR_24 = 1;
    public static final int HOUR_48 = 3;

    public static final String EV_LIST = "BazaarProxyList";
    public static final String EV_PLAYER = "BazaarProxyPlayer";

    /**
     * Replaced as a whole by list and searchLot, added to by createLot and cut down by
     * removeLotId; views read it after EV_LIST.
     */
    public final Array<LotVo> allLots = new Array<>();
    /**
     * Replaced by byPlayer, added to by createLot and cut down by removeLotId; views read it after
     * EV_PLAYER.
     */
    public final Array<LotVo> playerLots = new Array<>();

    public BazaarProxy()
    {
        super(NAME);
    }

    public void buyLot(final long lotId)
    {
        final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");

        // On success the bought lot is dropped from the local arrays instead of fetching the lists
        // again; a failed purchase leaves both unchanged.
        apiProxy.lotBuy(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue data)
            {
                removeLotId(lotId);
            }
        }, playerProxy.id, lotId);

    }

    public void createLot(String name, int resourceType, int count, int hours, int price)
    {
        final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");

        apiProxy.lotCreate(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue data)
            {
                // Two separate LotVo objects are built from the same "lot" JSON so the two arrays
                // never share an instance, and both events fire because the new lot appears in
                // both views.
                allLots.add(new LotVo(data.get("lot")));
                playerLots.add(new LotVo(data.get("lot")));
                sendNotification(EV_LIST);
                sendNotification(EV_PLAYER);
            }
        }, playerProxy.id, name, resourceType, count, hours, price);
    }

    public void removeLot(final long lotId)
    {
        final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");

        apiProxy.lotRemove(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue data)
            {
                removeLotId(lotId);
            }
        }, playerProxy.id, lotId);
    }

    public void searchLot(final String nickPattern)
    {
        final SettingsProxy settingsProxy = (SettingsProxy) facade.retrieveProxy("SettingsProxy");
        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");

        apiProxy.lotSearch(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue data)
            {
                // The search result takes the place of allLots, so the last of searchLot and list
                // to answer decides what EV_LIST listeners see.
                parseAllLots(data.get("lots"));
                sendNotification(EV_LIST);
            }
        }, nickPattern, settingsProxy.getLang());
    }

    public void list(String sortField, String sortOrder, String period)
    {
        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");

        apiProxy.lotList(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue data)
            {
                parseAllLots(data.get("lots"));
                sendNotification(EV_LIST);
            }
        }, sortField, sortOrder, period);
    }

    public void byPlayer(String sortField, String sortOrder, String period)
    {
        final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");

        apiProxy.lotPlayer(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue data)
            {
                parsePlayerLots(data.get("lots"));
                sendNotification(EV_PLAYER);
            }
        }, playerProxy.id, sortField, sortOrder, period);
    }

    private void parseAllLots(JsonValue lotsJson)
    {
        // Cleared before the null check so a response with no "lots" key still leaves an empty
        // list instead of stale entries.
        allLots.clear();

        if (lotsJson == null)
            return;

        // Walks the JSON array through its child/next links, building one LotVo per element in
        // server order.
        for (JsonValue child = lotsJson.child; child != null; child = child.next) {
            allLots.add(new LotVo(child));
        }
    }

    private void parsePlayerLots(JsonValue lotsJson)
    {
        // Same clear-then-parse rule as parseAllLots, applied to the player's own lots.
        playerLots.clear();

        if (lotsJson == null)
            return;

        for (JsonValue child = lotsJson.child; child != null; child = child.next) {
            playerLots.add(new LotVo(child));
        }
    }

    private void removeLotId(final long lotId)
    {
        boolean changed = false;
        // Scans backwards so removeIndex does not shift entries that have not been checked yet,
        // and every entry with a matching id is removed. For example, in ids [5, 7, 5], removing 5
        // takes index 2 and then index 0.
        for (int i = allLots.size - 1; i >= 0; i--) {
            if (allLots.get(i).id == lotId) {
                allLots.removeIndex(i);
                changed = true;
            }
        }

        boolean changedByPlayer = false;
        for (int i = playerLots.size - 1; i >= 0; i--) {
            if (playerLots.get(i).id == lotId) {
                playerLots.removeIndex(i);
                changedByPlayer = true;
            }
        }

        // Each event fires only for an array that really lost an entry, so removing an id held
        // only in playerLots sends just EV_PLAYER.
        if (changed) {
            sendNotification(EV_LIST);
        }

        if (changedByPlayer) {
            sendNotification(EV_PLAYER);
        }
    }
}
