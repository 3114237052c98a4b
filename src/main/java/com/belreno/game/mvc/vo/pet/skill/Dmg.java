/*
 * Hostile direct damage whose hp amount is a MightDependValue, either a percent of the target's
 * max hp or a share of the caster's might. Without a crit key, the critical amount is twice the hp
 * value.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Dmg extends AbstractSkillEffect {
	public Dmg(JsonValue description) {
		super(description, false, TARGET_AIM);
		this.hp = new MightDependValue(description.getString("hp").trim());
		if (description.has("crit"))
			this.crit = new MightDependValue(description.getString("crit").trim());
		else
			this.crit = this.hp.copy().mul(2);
		this.repeatable = true;
	}

	@Override
	public float calcProfit(PetInstance pet, PetInstance target) {
		return hp.calcValue(pet.getAttributes().might, target.getMaxHp()) * time;
	}

	@Override
	public SkillResult doApply(PetInstance caster, PetInstance target) {
		final PetAttributes myA = caster.getAttributes();
		final PetAttributes targetA = target.getAttributes();
		if (targetA.bubble)
			return null;
		// Example: hp "30%" on a target with 500 max hp, pDef 0.2 and pVul 0 gives 150*0.8 = 120,
		// or 240 on a crit. defK never drops below zero, so a net defence above 1 blocks all
		// damage.
		final float targetDef = isMagic ? targetA.mDef : targetA.pDef;
		final float targetVul = isMagic ? targetA.mVul : targetA.pVul;
		final float defK = Math.max(0, 1 - (targetDef - targetVul));
		int dmg = (int) (hp.calcValue(myA.might, target.getMaxHp()) * defK);
		int cDmg = (int) (crit.calcValue(myA.might, target.getMaxHp()) * defK);
		boolean crit = myA.crit > Math.random();
		if (crit)
			dmg = cDmg;
		if (targetA.reflect > 0 && !myA.bubble) {
			int reflDmg = (int) (dmg * targetA.reflect);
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

	private MightDependValue hp;
	private MightDependValue crit;
}
