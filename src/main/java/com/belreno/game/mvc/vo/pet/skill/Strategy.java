/*
 * Switches the target's strategy to inverse or normal, using the "inverse" flag from config, which
 * is false when absent.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Strategy extends AbstractSkillEffect {
    
	private Boolean inverse = false;

    public Strategy(JsonValue config) {
        super(config, true, "self");
        inverse = config.getBoolean("inverse", false);
    }

    @Override
    public void modifyAttributes(PetInstance caster, PetInstance victim, PetAttributes attrs) {
    	// Ignores the passed attribute set and writes straight to the victim's strategy object.
    	victim.getStrategy().setInverse(inverse);
    }

    @Override
    public SkillResult doApply(PetInstance caster, PetInstance victim) {
        return null;
    }

}
