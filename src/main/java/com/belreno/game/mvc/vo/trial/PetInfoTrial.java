/*
 * PetInfo built from trial JSON that always reports itself as not belonging to the player.
 */
package com.belreno.game.mvc.vo.trial;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetFactory;
import com.belreno.game.mvc.vo.pet.PetInfo;

public class PetInfoTrial extends PetInfo {
    public PetInfoTrial(PetFactory factory, JsonValue json) {
        super(factory, json);
    }
    
    @Override
    public boolean isPlayerPet() {
        // Fixed false for every trial pet, whatever the JSON holds.
        return false;
    }
}
