/*
 * Keeps the map regions known to the client and sends building actions on them to the server.
 * setData fills an ordered list and a lookup map from the "list" array of a JSON object, and posts
 * EV_LIST. Each build request's reply updates the matching region in place, and the building
 * actions (repair, upgrade, collect, pet placement) pass the returned "building" data to the
 * BuildingPlayer and post EV_UPDATE. canBuild checks placement rules against the cached regions,
 * and attack registers a BattleProxy before asking for the arena screen. Failed build, repair and
 * upgrade requests map resource-shortage codes to dialogs.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.vo.BuildingPlayer;
import com.belreno.game.mvc.vo.RegionVo;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.pet.PetInfo;

import java.util.HashMap;

import com.drataro.mvc.patterns.proxy.Proxy;

public class RegionProxy extends Proxy {

    public static final String NAME = "RegionProxy";
    public static final String EV_LIST = NAME + "List";
    public static final String EV_UPDATE = NAME + "Update";

    /**
     * Public and in server order. populate and update change its entries, so holders of the array
     * see those changes.
     */
    public Array<RegionVo> list = new Array<RegionVo>();
    /**
     * Looks up regions by getHash(). Entries are the same objects held in list, so assign on
     * either one updates both.
     */
    private HashMap<String, RegionVo> map = new HashMap<String, RegionVo>();


    public RegionProxy() {
        super(NAME);
    }


    /**
     * Get region by lat/lng.
     */
    public RegionVo getRegion(int latN, int lngN) {
        // Builds the key as "latN:lngN", so lat 5 and lng 7 look up "5:7". It finds a region only
        // when getHash uses that same form, and it returns null for cells that are not loaded.
        String id =  latN + ":" + lngN;
        return map.get(id);
    }

    /**
     * Checks if player can build on region.
     */
    public boolean canBuild(RegionVo region, String building) {
        // A townhall may go on any region, with no neighbour or terrain check.
        if ( building.equals("townhall") ) {
            return true;
        }
        PlayerProxy player = (PlayerProxy) facade.retrieveProxy( "PlayerProxy" );
        // Every other building needs the player to own one of the four side neighbours.
        if ( !ownsNeighbour( player.id, region.latN, region.lngN ) ) {
            return false;
        }
        // A sawmill needs a wood region and a quarry needs a non-wood one. Buildings with other
        // names pass once the neighbour check succeeds.
        if ( building.equals("sawmill") && !region.isWood() ) {
            return false;
        }
        if ( building.equals("quarry") && region.isWood() ) {
            return false;
        }
        return true;
    }

    /**
     * Build.
     */
    public void build(final RegionVo region, String type) {
        PlayerProxy player = (PlayerProxy) facade.retrieveProxy( "PlayerProxy" );
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");
        // The reply's "region" object replaces the matching region's data through update. Nothing
        // is changed locally before the server answers.
        api.regionBuild(
                new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                        update( response.get( "region" ) );
                    }

                    @Override
                    public void fail(JsonValue response) {
                        // The base failure handling runs first, then known shortage codes add a
                        // gold dialog or a notify dialog naming the missing crystals, stone or
                        // wood. Other codes get only the base handling.
                        super.fail( response );
                        int code = response.getInt( "code" );
                        if (code == ApiProxy.Codes.NO_GOLD) {
                            sendNotification( "cmd_dlg_gold" );
                        } else if (code == ApiProxy.Codes.NO_CRYSTALS) {
                            sendNotification( "cmd_dlg_notify", "@s:fail_no_crystals" );
                        } else if (code == ApiProxy.Codes.NO_STONE) {
                            sendNotification( "cmd_dlg_notify", "@s:fail_no_stone" );
                        } else if (code == ApiProxy.Codes.NO_WOOD) {
                            sendNotification( "cmd_dlg_notify", "@s:fail_no_wood" );
                        }
                    }
                },
                player.id, region.latN, region.lngN, type
        );
    }

    /**
     * Repair.
     */
    public void repair(final BuildingPlayer bp) {
        PlayerProxy player = (PlayerProxy) facade.retrieveProxy( "PlayerProxy" );
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");

        api.buildingRepair(
                new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                        // The BattleProxy-free building actions all reply with a "building" object
                        // that is passed to the BuildingPlayer given by the caller. Screens that
                        // hold that object see the change once EV_UPDATE arrives.
                        bp.setData( response.get("building") );
                        sendNotification( EV_UPDATE );
                    }

                    @Override
                    public void fail(JsonValue response) {
                        super.fail( response );
                        int code = response.getInt( "code" );
                        if (code == ApiProxy.Codes.NO_GOLD) {
                            sendNotification( "cmd_dlg_gold" );
                        } else if (code == ApiProxy.Codes.NO_CRYSTALS) {
                            sendNotification( "cmd_dlg_notify", "@s:fail_no_crystals" );
                        } else if (code == ApiProxy.Codes.NO_STONE) {
                            sendNotification( "cmd_dlg_notify", "@s:fail_no_stone" );
                        } else if (code == ApiProxy.Codes.NO_WOOD) {
                            sendNotification( "cmd_dlg_notify", "@s:fail_no_wood" );
                        }
                    }
                },
                player.id, bp.id
        );
    }

    /**
     * Upgrade.
     */
    public void upgrade(final BuildingPlayer bp) {
        PlayerProxy player = (PlayerProxy) facade.retrieveProxy( "PlayerProxy" );
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");

        // Upgrade follows the same success and shortage handling as repair, differing only in the
        // server call.
        api.buildingUpgrade(
                new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                        bp.setData( response.get("building") );
                        sendNotification( EV_UPDATE );
                    }

                    @Override
                    public void fail(JsonValue response) {
                        super.fail( response );
                        int code = response.getInt( "code" );
                        if (code == ApiProxy.Codes.NO_GOLD) {
                            sendNotification( "cmd_dlg_gold" );
                        } else if (code == ApiProxy.Codes.NO_CRYSTALS) {
                            sendNotification( "cmd_dlg_notify", "@s:fail_no_crystals" );
                        } else if (code == ApiProxy.Codes.NO_STONE) {
                            sendNotification( "cmd_dlg_notify", "@s:fail_no_stone" );
                        } else if (code == ApiProxy.Codes.NO_WOOD) {
                            sendNotification( "cmd_dlg_notify", "@s:fail_no_wood" );
                        }
                    }
                },
                player.id, bp.id
        );
    }

    /**
     * Collect.
     */
    public void collect(final BuildingPlayer bp) {
        PlayerProxy player = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");

        // Collect has no failure override, so failures get only the listener's default handling.
        api.buildingCollect(
                new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                        bp.setData( response.get("building") );
                        sendNotification( EV_UPDATE );
                    }
                },
                player.id, bp.id
        );
    }

    /**
     * Spawn Pet.
     */
    public void petSpawn(final BuildingPlayer bp, final PetInfo pet) {
        PlayerProxy player = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");

        // Placing and removing a pet send the pet's pet_id with the building id, and update the
        // building the same way as collect.
        api.buildingPet(
                new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                        bp.setData( response.get("building") );
                        sendNotification( EV_UPDATE );
                    }
                },
                player.id, bp.id, pet.pet_id
        );
    }

    /**
     * Un-spawn Pet.
     */
    public void petUnSpawn(final BuildingPlayer bp, final PetInfo pet) {
        PlayerProxy player = (PlayerProxy) facade.retrieveProxy( "PlayerProxy" );
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");

        api.buildingUnPet(
                new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                        bp.setData( response.get("building") );
                        sendNotification( EV_UPDATE );
                    }
                },
                player.id, bp.id, pet.pet_id
        );
    }

    /**
     * Start attack.
     */
    public void attack(final RegionVo region) {
        final PlayerProxy player = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        ApiProxy api = (ApiProxy) facade.retrieveProxy("ApiProxy");

        // Attacking a region the player owns returns before any request is sent. ownerId is
        // dereferenced here, so it must not be null.
        if ( region.ownerId.equals(player.id) ) {
            return;
        }

        api.buildingAttack(
                new ApiProxy.ResponseListener() {
                    @Override
                    public void success(JsonValue response) {
                        // The "battle" reply becomes a BattleInfo, and a BattleProxy built from it
                        // and its enemies is registered before the arena screen command is posted,
                        // so the screen can find it.
                        BattleInfo info = BattleInfo.createBuild( response.get("battle") );
                        facade.registerProxy( new BattleProxy( info, info.getEnemies() ) );
                        sendNotification( "cmd_screen_battle_arena" );
                    }
                },
                player.id, player.getPveSquad(), region.latN, region.lngN
        );
    }

    @Override
    public void onRemove() {
        super.onRemove();
    }

    @Override
    public void setData(Object data) {
        // Data that is not a JsonValue, or lacks a "list" key, is ignored and leaves the regions
        // unchanged.
        if ( data instanceof JsonValue ) {
            JsonValue obj = (JsonValue) data;
            if ( obj.has( "list" ) ) {
                populate( obj.get( "list" ) );
            }
        }
    }

    /**
     * Populate regions.
     */
    private void populate(JsonValue data) {
        if (data == null) {
            return;
        }

        // The old list and map are emptied before the rebuild, so regions missing from the new
        // data are dropped.
        list.clear();
        map.clear();

        for ( JsonValue jv = data.child; jv != null; jv = jv.next ) {
            RegionVo vo = RegionVo.create(jv);
            // A repeated hash merges the newer entry into the first one with assign, rather than
            // adding a second entry. The list therefore keeps one object per hash, in order of
            // first appearance.
            if ( map.containsKey( vo.getHash() ) ) {
                map.get( vo.getHash() ).assign(vo);
            } else {
                list.add(vo);
                map.put( vo.getHash(), vo );
            }
        }

        // EV_LIST is posted once, after the whole list is rebuilt.
        sendNotification( EV_LIST );
    }

    /**
     * Update.
     */
    private void update(JsonValue data) {
        if (data == null) {
            return;
        }

        // The reply is matched against the list by latN and lngN rather than by hash, and its data
        // is copied into the existing object.
        RegionVo vo = RegionVo.create( data );
        for ( RegionVo r : list ) {
            if ( r.latN == vo.latN && r.lngN == vo.lngN ) {
                r.assign(vo);
                // EV_UPDATE is posted for each matching entry inside the loop, so a region with no
                // match posts nothing.
                sendNotification( EV_UPDATE );
            }
        }
    }

    /**
     * Checks if player owns any of 4 neighbour regions.
     */
    private boolean ownsNeighbour(String playerId, int latN, int lngN) {
        RegionVo vo;

        // For lat 5 and lng 7 the cells checked are 4:7, 6:7, 5:6 and 5:8, with no diagonals.
        // Cells that are not loaded count as not owned.
        vo = getRegion(latN - 1, lngN);
        if ( vo != null && playerId.equals(vo.ownerId) ) {
            return true;
        }

        vo = getRegion(latN + 1, lngN);
        if ( vo != null && playerId.equals(vo.ownerId) ) {
            return true;
        }

        vo = getRegion(latN, lngN - 1);
        if ( vo != null && playerId.equals(vo.ownerId) ) {
            return true;
        }

        vo = getRegion(latN, lngN + 1);
        if ( vo != null && playerId.equals(vo.ownerId) ) {
            return true;
        }

        // Reached only when none of the four loaded neighbours has playerId as owner.
        return false;
    }

}
