/*
 * Friendly, aimed-by-default effect that raises a pet's attributes through modifyAttributes and
 * does nothing in doApply. might and dur are MightDependValue settings, while speed, crit, pDef
 * and mDef are whole numbers in the JSON stored as fractions, so 15 becomes 0.15.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Bless extends AbstractSkillEffect {
	public Bless(JsonValue description) {
		super(description, true, TARGET_AIM);
		might = new MightDependValue(description.getString("might", null));
		dur = new MightDependValue(description.getString("dur", null));
		speed = description.getInt("speed", 0) * 0.01f;
		crit = description.getInt("crit", 0) * 0.01f;
		pDef = description.getInt("pDef", 0) * 0.01f;
		mDef = description.getInt("mDef", 0) * 0.01f;
	}

	@Override
	public float calcProfit(PetInstance pet, PetInstance target) {
		if (target.isDead())
			return 0;
		return target.getAttributes().might * time;
	}

	@Override
	public void modifyAttributes(PetInstance caster, PetInstance target, PetAttributes a) {
		final PetAttributes ownerA = caster.getAttributes();
		// Each bonus is either the caster's might scaled by a plain value or the target's own stat
		// scaled by a percent; "10%" on an a.might of 200 gives 220, truncated to int.
		a.might = (int) (a.might + might.calcValue(ownerA.might, a.might));
		a.dur = (int) (a.dur + dur.calcValue(ownerA.might, a.dur));
		a.speed += this.speed;
		a.crit += this.crit;
		a.pDef += this.pDef;
		a.mDef += this.mDef;
		a.validate();
	}

	/**
	 * A single boosted stat picks its own icon, while two or more boosted stats fall back to
	 * icon_bless.
	 */
	protected String selectIcon() {
		int cnt = 0;
		icon = "icon_bless";
		if (might.hasValue()) {
			icon = "icon_force_up";
			++cnt;
		}
		if (dur.hasValue()) {
			icon = "icon_bless";
			++cnt;
		}
		if (speed > 0) {
			icon = "icon_speed_increase";
			++cnt;
		}
		if (crit > 0) {
			icon = "icon_bless";
			++cnt;
		}
		if (pDef > 0 || mDef > 0) {
			icon = "icon_defense_plus";
			++cnt;
		}
		if (cnt > 1)
			icon = "icon_bless";
		return icon;
	}

	@Override
	public SkillResult doApply(PetInstance caster, PetInstance target) {
		return null;
	}

	private MightDependValue might;
	private MightDependValue dur;
	private float speed;
	private float crit;
	private float pDef;
	private float mDef;
}
