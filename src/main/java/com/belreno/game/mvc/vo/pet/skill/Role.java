/*
 * Friendly effect that, when its attributes are applied, sets the target's role to the enum
 * constant named by the val key.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.belreno.game.mvc.vo.pet.PetType;

public class Role extends AbstractSkillEffect {
	public Role(JsonValue description) {
		super(description, true, TARGET_AIM);
		final String val = description.getString("val", null);
		// A missing key leaves role null; an unknown name makes valueOf throw, and the exception
		// is printed and also leaves role null.
		try {
			this.role = val != null ? PetType.ePetRole.valueOf(val) : null;
		} catch (Exception ex) {
			ex.printStackTrace();
			this.role = null;
		}
	}

	@Override
	public void modifyAttributes(PetInstance caster, PetInstance target, PetAttributes a) {
		target.setRole(role);
	}

	@Override
	public SkillResult doApply(PetInstance caster, PetInstance target) {
		return null;
	}

	private PetType.ePetRole role = null;
}
