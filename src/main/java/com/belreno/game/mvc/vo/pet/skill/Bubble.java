/*
 * Friendly shield that sets the bubble flag on the target's attributes by merging a prepared
 * PetAttributes into them; Dmg, Default, Drain and Curse all skip bubbled targets.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Bubble extends AbstractSkillEffect {
	public Bubble(JsonValue description) {
		super(description, true, TARGET_AIM);
		attrs.bubble = true;
	}

	@Override
	public float calcProfit(PetInstance pet, PetInstance target) {
		if (target.isDead()) {
			return 0;
		} else if (target.getHpProgress() < 0.5) {
			return target.getMaxHp() * time;
		}
		return 0;
	}

	@Override
	public void modifyAttributes(PetInstance caster, PetInstance target, PetAttributes a) {
		a.add(attrs);
	}

	@Override
	public SkillResult doApply(PetInstance caster, PetInstance target) {
		return null;
	}

	PetAttributes attrs = new PetAttributes();

	@Override
	protected String selectIcon() {
		return "icon_bubble";
	}
}
