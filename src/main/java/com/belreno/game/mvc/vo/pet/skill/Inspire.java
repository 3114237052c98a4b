/*
 * Friendly effect that gives the target the fixed ap amount from the required ap key.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Inspire extends AbstractSkillEffect {
	public Inspire(JsonValue description) {
		super(description, true, TARGET_AIM);
		ap = description.getInt("ap");
		this.repeatable = true;
	}

	@Override
	public float calcProfit(PetInstance pet, PetInstance target) {
		if(target.isDead())
			return 0;
		return target.getAttributes().might * time;
	}

	@Override
	public SkillResult doApply(PetInstance caster, PetInstance target) {
		// Casting on oneself grants nothing and returns null, so apply reports no result.
		if(caster==target)
			return null;
		target.changeAp(ap);
		return new SkillResult(0, false);
	}

	@Override
	public void modifyAttributes(PetInstance caster, PetInstance target, PetAttributes a) {
	}

	private int ap;
}
