/*
 * Friendly effect whose doApply removes every non-friendly periodic effect from the target.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Dispel extends AbstractSkillEffect {
	public Dispel(JsonValue description) {
		super(description, true, TARGET_AIM);
		this.repeatable = false;
	}

	@Override
	public float calcProfit(PetInstance pet, PetInstance target) {
		// Profit is the remaining hostile time weighted by the target's might: two curses of time
		// 3 on a might of 50 give (2+2)*50 = 200.
		final Array<PetInstance.PetPeriodicEffect> effects = target.effects;
		float dTime = 0;
		for (int i = effects.size - 1; i >= 0; --i) {
			if (!effects.get(i).effect.friend)
				dTime += effects.get(i).effect.time - 1;
		}
		return dTime * target.getAttributes().might;
	}

	@Override
	public SkillResult doApply(PetInstance caster, PetInstance target) {
		final Array<PetInstance.PetPeriodicEffect> effects = target.effects;
		// Walking backward keeps removeIndex from shifting items that have not been checked yet.
		for (int i = effects.size - 1; i >= 0; --i) {
			if (!effects.get(i).effect.friend)
				effects.removeIndex(i);
		}
		return new SkillResult(0, false);
	}

	@Override
	public void modifyAttributes(PetInstance caster, PetInstance target, PetAttributes a) {
	}
}
