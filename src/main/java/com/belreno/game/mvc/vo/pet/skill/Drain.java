/*
 * Hostile effect that moves a fixed amount of ap, read from the required ap key, from the target
 * to the caster.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Drain extends AbstractSkillEffect {
	public Drain(JsonValue description) {
		super(description, false, TARGET_AIM);
		ap = description.getInt("ap");
		this.repeatable = true;
	}

	@Override
	public float calcProfit(PetInstance pet, PetInstance target) {
		return target.getAttributes().might * time;
	}

	@Override
	public SkillResult doApply(PetInstance caster, PetInstance target) {
		// A bubbled target loses nothing, and the caster gains nothing either.
		if(target.getAttributes().bubble)
			return null;
		caster.changeAp(ap);
		target.changeAp(-ap);
		return new SkillResult(0, false);
	}

	@Override
	public void modifyAttributes(PetInstance caster, PetInstance target, PetAttributes a) {}

	private int ap;
}
