/*
 * Stuns the target while the effect lasts by merging a template with only the stun flag into its
 * attributes, unless bubble or freedom is set. calcProfit returns the target's might times the
 * duration, and zero once the target is dead.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Stun extends AbstractSkillEffect {
    
    /**
     * Template with only stun set; modifyAttributes adds it to the attribute set it is given.
     */
    PetAttributes attrs = new PetAttributes();
    
    public Stun(JsonValue config) {
        super(config, false, "aim");
        attrs.stun = true;
    }

    @Override
    public float calcProfit(PetInstance caster, PetInstance victim) {
        if (victim.isDead()) {
            return 0f;
        }
        return victim.getAttributes().might * time;
    }

    @Override
    public void modifyAttributes(PetInstance caster, PetInstance victim, PetAttributes attrs) {
        if (!attrs.bubble && !attrs.freedom) {
            attrs.add(this.attrs);
        }
    }

    @Override
    public SkillResult doApply(PetInstance caster, PetInstance victim) {
        // No hp change happens here; the stun works only through modifyAttributes.
        return null;
    }

    @Override
    protected String selectIcon() {
        return "icon_stun";
    }
}
