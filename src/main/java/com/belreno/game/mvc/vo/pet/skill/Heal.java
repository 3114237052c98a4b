/*
 * Friendly effect that restores hp, read as a MightDependValue from the required hp key, with a
 * crit doubling the amount.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Heal extends AbstractSkillEffect {
	public Heal(JsonValue description) {
		super(description, true, TARGET_AIM);
		hp = new MightDependValue(description.getString("hp").trim());
		this.repeatable = true;
	}

	@Override
	public float calcProfit(PetInstance caster, PetInstance target) {
		if (target.isDead())
			return 0;
		else if (target.getHpProgress() < 1)
			return hp.calcValue(caster.getAttributes().might, target.getMaxHp()) * time;
		return 0;
	}

	@Override
	public SkillResult doApply(PetInstance caster, PetInstance target) {
		final PetAttributes myA = caster.getAttributes();
		// Example: "20%" on a target with 300 max hp heals 60, or 120 on a crit; unlike the damage
		// effects, no bubble, defence or reflect applies.
		int dmg = (int) hp.calcValue(myA.might, target.getMaxHp());
		boolean crit = myA.crit > Math.random();
		if (crit)
			dmg *= 2;
		target.changeHp(dmg, caster);
		return new SkillResult(dmg, crit);
	}

	@Override
	public void modifyAttributes(PetInstance caster, PetInstance target, PetAttributes a) {
	}

	@Override
	protected String selectIcon() {
		return "icon_healing";
	}

	private MightDependValue hp;
}
