/*
 * Friendly revive that sets castOnDead so that apply passes dead targets through, then restores
 * 30% of max hp, doubled on a crit, only if the target is dead.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Resurrect extends AbstractSkillEffect {
	public Resurrect(JsonValue description) {
		super(description, true, TARGET_AIM);
		this.repeatable = false;
		castOnDead = true;
	}

	@Override
	public float calcProfit(PetInstance pet, PetInstance target) {
		// Worth twice max hp whenever hp progress is below 0.3, and nothing otherwise.
		return target.getHpProgress() < 0.3 ? target.getMaxHp() * 2 : 0;
	}

	@Override
	public SkillResult doApply(PetInstance caster, PetInstance target) {
		final PetAttributes myA = caster.getAttributes();
		int dmg = (int) (hp * target.getMaxHp());
		boolean crit = myA.crit > Math.random();
		if (crit)
			dmg *= 2;
		// A living target gets null, so nothing is healed.
		if (target.isDead()) {
			target.changeHp(dmg, caster);
			return new SkillResult(dmg, crit);
		} else
			return null;
	}

	@Override
	public void modifyAttributes(PetInstance caster, PetInstance target, PetAttributes a) {
	}

	private float hp = 0.3f;
}
