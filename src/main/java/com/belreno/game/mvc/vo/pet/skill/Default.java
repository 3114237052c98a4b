/*
 * Plain attack built from an empty description, so the base constructor keeps its defaults:
 * hostile, aimed, with a time of 1.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Default extends AbstractSkillEffect {
	public Default() {
		super(new JsonValue(JsonValue.ValueType.nullValue), false, TARGET_AIM);
	}

	@Override
	public float calcProfit(PetInstance pet, PetInstance target) {
		return pet.getAttributes().might * hp * time;
	}

	@Override
	public SkillResult doApply(PetInstance caster, PetInstance target) {
		final PetAttributes myA = caster.getAttributes();
		final PetAttributes targetA = target.getAttributes();
		if (targetA.bubble)
			return null;
		// Defence type follows the caster's pet type rather than this effect's isMagic. Example:
		// might 100, def 0.3 and vul 0.1 give defK 0.8 and 80 damage, doubled to 160 on a crit;
		// with reflect 0.25 the caster takes 40, the target takes 120, and the result reports
		// -120.
		final float targetDef = caster.getType().isMagic ? targetA.mDef : targetA.pDef;
		final float targetVul = caster.getType().isMagic ? targetA.mVul : targetA.pVul;
		final float defK = Math.max(0, 1 - (targetDef - targetVul));
		int dmg = (int) (myA.might * hp * defK);
		boolean crit = myA.crit > Math.random();
		if (crit)
			dmg *= 2;
		if (targetA.reflect > 0 && !myA.bubble) {
			final int reflDmg = (int) (dmg * targetA.reflect);
			caster.changeHp(-reflDmg, target);
			dmg -= reflDmg;
			target.changeHp(-dmg, caster);
		} else
			target.changeHp(-dmg, caster);
		return new SkillResult(-dmg, crit);
	}

	@Override
	public void modifyAttributes(PetInstance caster, PetInstance target, PetAttributes a) {
	}

	private float hp = 1f;
}
