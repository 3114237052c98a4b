/*
 * Friendly effect that merges a reflect fraction into the target's attributes: a "percent" of 25
 * gives 0.25, and Dmg and Default then send that share of each hit back to an unbubbled caster.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Reflect extends AbstractSkillEffect {
	public Reflect(JsonValue description) {
		super(description, true, TARGET_AIM);
		attrs.reflect = description.getInt("percent") * 0.01f;
	}

	@Override
	public void modifyAttributes(PetInstance caster, PetInstance target, PetAttributes a) {
		a.add(attrs);
	}

	@Override
	public SkillResult doApply(PetInstance caster, PetInstance target) {
		return null;
	}

	private PetAttributes attrs = new PetAttributes();

	@Override
	protected String selectIcon() {
		return "icon_reflect";
	}
}
