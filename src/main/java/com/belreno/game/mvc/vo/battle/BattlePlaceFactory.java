/*
 * Holds a fixed registry of battle arenas, each a 3D model path with scale, rotation and grid
 * position, and turns a place id into a positioned BattlePlaceInstance. Places are registered once
 * in the constructor into both a list, used for random picks, and a map, used for lookup by id.
 */
package com.belreno.game.mvc.vo.battle;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.mvc.proxy.AssetsProxy;

import java.util.HashMap;

public class BattlePlaceFactory{

    public static final String PLACE_ARENA_PVE="arena_pve";
    public static final String PLACE_ARENA_PVP="arena_pvp";
    public static final String PLACE_ARENA_DUNG="arena_dung";
    public static final String PLACE_PROOF="proof";
    public static final String PLACE_TRAINING="training";
    public static final String PLACE_ARENA_MUSHROOM="arena_mushroom";
    public static final String PLACE_BOSS="boss";
    public static final String PLACE_BRIDGE="bridge";

    /**
     * Kept in step with placeCache by registerPlace, so every listed place can also be looked up.
     */
    private Array<BattlePlace> placeList=new Array<BattlePlace>();
    private HashMap<String, BattlePlace> placeCache=new HashMap<String, BattlePlace>();

    private AssetsProxy assetsProxy;

    public BattlePlaceFactory(AssetsProxy assetsProxy){
        this.assetsProxy=assetsProxy;
        // Seven places are registered; PLACE_BRIDGE is not among them.
        registerPlace(new BattlePlace(PLACE_ARENA_PVE, "3d/arena_1/arena_1.g3db")
                              .setGridX(1).setGridY(2).setZ(0).setRotation(0).setScale(30));
        registerPlace(new BattlePlace(PLACE_ARENA_PVP, "3d/arena_1/arena_2.g3db")
                              .setGridX(1).setGridY(2).setZ(0).setRotation(0).setScale(20));
        registerPlace(new BattlePlace(PLACE_ARENA_DUNG, "3d/arena_1/arena_3.g3db")
                              .setGridX(1).setGridY(2).setZ(0).setRotation(0).setScale(20));
        registerPlace(new BattlePlace(PLACE_ARENA_MUSHROOM, "3d/arena_1/arena_4.g3db")
                              .setGridX(0).setGridY(1).setZ(0).setRotation(0).setScale(40));
        registerPlace(new BattlePlace(PLACE_PROOF, "3d/arena_1/arena_5.g3db")
                              .setGridX(0).setGridY(2).setZ(0).setRotation(90).setScale(28));
        registerPlace(new BattlePlace(PLACE_TRAINING, "3d/arena_1/arena_6.g3db")
                              .setGridX(0).setGridY(2).setZ(0).setRotation(90).setScale(40));
        registerPlace(new BattlePlace(PLACE_BOSS, "3d/arena_1/arena_8.g3db")
                              .setGridX(0).setGridY(1).setZ(0).setRotation(90).setScale(23));
    }

    public BattlePlace get(String id){
        // Returns null for an id that was never registered.
        return placeCache.get(id);
    }

    public String randomPlaceId(){
        // MathUtils.random is inclusive at both ends, so with seven places the index runs 0 to 6.
        int index=MathUtils.random(0, placeList.size-1);
        return placeList.get(index).id;
    }

    public BattlePlaceInstance createInstance(BattleInfo info){
        return createInstance(info.place, false);
    }

    public BattlePlaceInstance createInstance(String id, boolean isMyTower){
        // unknown places fall back to the PvE arena
        id=!placeCache.containsKey(id) ? PLACE_ARENA_PVE : id;

        // After the fallback this lookup cannot be null; for example PLACE_BRIDGE, never
        // registered, and the null place of a history battle both resolve to arena_pve.
        BattlePlace place=placeCache.get(id);
        Model model=assetsProxy.get(place.modelPath, Model.class);

        ModelInstance instance=new ModelInstance(model);
        for (Material m : instance.materials){
            m.remove(BlendingAttribute.Type);
        }
        // The instance gets the shared Model and applies the place's transform itself.
        return new BattlePlaceInstance(place, model);
    }

    private void registerPlace(BattlePlace place){
        // Duplicate ids are ignored and the first registration wins, so the list holds no repeats
        // and random picks stay even.
        if (!placeCache.containsKey(place.id)){
            placeCache.put(place.id, place);
            placeList.add(place);
        }
    }

    /**
     * Mutable arena settings whose setters return this for chaining; as an inner class it is
     * created through a factory instance.
     */
    public class BattlePlace{
        public String id;
        public String modelPath;
        public float scale=1;
        public float rotation=0;
        public float gridX=0;
        public float gridY=0;
        public float z=0;

        public BattlePlace(String id, String modelPath){
            this.id=id;
            this.modelPath=modelPath;
        }

        public BattlePlace setScale(float scale){
            this.scale=scale;
            return this;
        }

        public BattlePlace setRotation(float rotation){
            this.rotation=rotation;
            return this;
        }

        public BattlePlace setGridX(float gridX){
            this.gridX=gridX;
            return this;
        }

        public BattlePlace setGridY(float gridY){
            this.gridY=gridY;
            return this;
        }

        public BattlePlace setZ(float z){
            this.z=z;
            return this;
        }
    }
}
