/*
 * Friendly effect that only sets the freedom flag on the target's attributes; Curse reads that
 * flag and skips its speed cut.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Freedom extends AbstractSkillEffect {
	public Freedom(JsonValue description) {
		super(description, true, TARGET_AIM);
	}

	@Override
	public float calcProfit(PetInstance pet, PetInstance target) {
		if (target.isDead())
			return 0;
		// Valued at half the target's might times the duration.
		return target.getAttributes().might * 0.5f * time;
	}

	@Override
	public void modifyAttributes(PetInstance caster, PetInstance target, PetAttributes a) {
		a.freedom = true;
	}

	@Override
	public SkillResult doApply(PetInstance caster, PetInstance target) {
		return null;
	}

	protected String selectIcon() {
		return "icon_wing";
	}
}
