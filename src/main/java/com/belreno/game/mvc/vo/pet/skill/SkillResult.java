package com.belreno.game.mvc.vo.pet.skill;

import com.belreno.game.mvc.vo.pet.PetInstance;

import java.util.Locale;

/**
 * Data transfer object to pass info about skill application result.
 */
public class SkillResult {

    /**
     * Caster of skill 
     */
    public PetInstance caster;

    /**
     * Recipient of skill
     */
    public PetInstance target;
    
    /**
     * Skill implementation
     */
    public AbstractSkillEffect effect;
    
    /**
     * Modifier of recipient's hp, positive or negative
     */
    public int hp;
    
    /**
     * Whether hit-strike has occurred or not  
     */
    public boolean critical;
    
    /**
     * Sound name which should be played as action result feedback 
     */
    public String sound;

    /**
     * The caster, target and effect fields are set by the caller after construction.
     */
    public SkillResult(int hp, boolean critical) {
        this.hp = hp;
        this.critical = critical;
    }

    /**
     * Requires caster, target and effect to be non-null.
     */
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s->%s (%s), hp:%d, critical:%b", caster.getType().name, target.getType().name,
            effect.getClass().getSimpleName(), hp, critical);
    }
}
