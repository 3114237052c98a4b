/*
 * Loads the catalogue of building types and the player's own buildings through ApiProxy. init
 * fills a map keyed by type id and then sets loaded and sends EV_INIT. list replaces
 * playerBuildings and sends EV_LIST. Callers can match a player building to its type through
 * getBuildDescriptor, but only after EV_INIT.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.vo.BuildingPlayer;
import com.belreno.game.mvc.vo.BuildingType;

import java.util.HashMap;

import com.drataro.mvc.patterns.proxy.Proxy;

public class BuildProxy extends Proxy
{
    public static final String NAME = "BuildProxy";

    public static final String EV_LIST = "BuildProxyList";
    public static final String EV_INIT = "BuildProxyInit";

    /**
     * Maps a BuildingType id to its descriptor; it is empty until the buildingList reply arrives.
     */
    private HashMap<String, BuildingType> builds = new HashMap<String, BuildingType>(32);
    /**
     * Set to true only after the types are parsed and just before EV_INIT, so a listener that
     * checks it sees true.
     */
    public boolean loaded = false;

    public Array<BuildingPlayer> playerBuildings = new Array<BuildingPlayer>();

    /**
     * Passing true starts the type request at once; otherwise the caller has to call init itself
     * before descriptors are available.
     */
    public BuildProxy(boolean autoInit)
    {
        super(NAME);
        if (autoInit) {
            init();
        }
    }

    /**
     * Returns null for an unknown id or while the type catalogue is still loading.
     */
    public BuildingType getBuildDescriptor(String id)
    {
        return builds.get(id);
    }

    public void init()
    {
        ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");
        apiProxy.buildingList(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue data)
            {
                parseBuildingTypes(data);
                loaded = true;
                sendNotification(EV_INIT);
            }
        });
    }

    public void list()
    {
        PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");

        apiProxy.buildingPlayer(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue data)
            {
                parseBuildings(data.get("builds"));
                sendNotification(EV_LIST);
            }
        }, playerProxy.id);
    }

    private void parseBuildingTypes(JsonValue data)
    {
        // The map is not cleared here, so a second init overwrites types with the same id and
        // keeps all others.
        for (JsonValue child = data.child; child != null; child = child.next) {
            BuildingType type = new BuildingType(child);
            builds.put(type.id, type);
        }
    }

    private void parseBuildings(JsonValue buildsJson)
    {
        // Cleared before the null check so a reply without "builds" leaves an empty list.
        playerBuildings.clear();

        if (buildsJson == null)
            return;

        for (JsonValue child = buildsJson.child; child != null; child = child.next) {
            BuildingPlayer buildingPlayer = new BuildingPlayer(child);
            playerBuildings.add(buildingPlayer);
        }
    }
}
