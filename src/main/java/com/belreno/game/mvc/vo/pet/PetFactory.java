/*
 * Keeps the pet type catalogue loaded from JSON, both as an ordered list and as a map by id, and
 * builds pet model instances from it. load must run first, because lookups, getRandom and both
 * create methods read the two collections it fills.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.drataro.utils.Trace;

import java.util.HashMap;
import java.util.Set;

public class PetFactory {
    private Array<PetType> typeList = new Array<PetType>();
    private HashMap<Integer, PetType> petTypes= new HashMap<Integer, PetType>();

    public PetFactory() {
    }

    /**
     * Each child of dataList becomes one PetType. A repeated id replaces the map entry, but both
     * copies stay in the list.
     */
    public void load(JsonValue dataList) {
        typeList.clear();
        petTypes.clear();

        JsonValue child = dataList.child;
        while (child != null) {
            PetType descriptor = new PetType(child);
            petTypes.put(descriptor.id, descriptor);
            typeList.add(descriptor);

            child = child.next;
        }
    }

    /**
     * Returns the map's live key view, not a copy, so it reflects any later load.
     */
    public Set<Integer> listDescriptors() {

        return petTypes.keySet();
    }

    public Array<PetType> getPetTypes() {
        return typeList;
    }

    /**
     * Needs at least one loaded type; the index is drawn uniformly from 0 to size - 1.
     */
    public PetType getRandom() {
        int range = typeList.size;
        int i = MathUtils.random(0, range - 1);
        return typeList.get(i);
    }

    /**
     * Unknown ids are logged as errors and return null, which SoulDescriptor turns into defaults.
     */
    public PetType getPetDescriptor(int id) {
        if(!petTypes.containsKey(id)) {
            Trace.error(this, "getPetDescriptor() wrong pet type id: " + id);
        }
        return petTypes.get(id);
    }

    /**
     * Returns null when the info's pet_type_id is not loaded; otherwise the type's model is
     * fetched from AssetsProxy by its path.
     */
    public PetInstance createPetInstance(PetInfo info, AssetsProxy ap) {
        int petTypeId = info.pet_type_id;
        if(petTypes.containsKey(petTypeId)) {
            String assetName = petTypes.get(petTypeId).getModelPath();
            return new PetInstance(info, ap.get(assetName, Model.class));
        }
        return null;
    }

    public PlayerInstance createFakeInstance(PetInfo info, int playerLvl, AssetsProxy ap) {
        int petTypeId = info.pet_type_id;
        if(petTypes.containsKey(petTypeId)) {
            String assetName = petTypes.get(petTypeId).getModelPath();
            // The fake pet gets a fresh PetType and id -1, reports itself as a player pet, and
            // takes one star and the player's level; only the model comes from the info's type.
            PetType type = new PetType();
            PetInfo petInfo = new PetInfo(-1L, type) {
                @Override
                public boolean isPlayerPet() {
                    return true;
                }
            };
            petInfo.stars = 1;
            petInfo.level = playerLvl;
            return new PlayerInstance(petInfo, ap.get(assetName, Model.class));
        }
        return null;
    }
}
