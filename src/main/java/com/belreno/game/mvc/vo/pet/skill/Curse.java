/*
 * Hostile, aimed counterpart of Bless that lowers might, dur, speed, crit and both defences, and
 * raises pVul and mVul, which the damage effects subtract from defence. It acts only through
 * modifyAttributes; doApply does nothing.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Curse extends AbstractSkillEffect {
	public Curse(JsonValue description) {
		super(description, false, TARGET_AIM);
		might = new MightDependValue(description.getString("might", null));
		dur = new MightDependValue(description.getString("dur", null));
		speed = description.getInt("speed", 0) * 0.01f;
		crit = description.getInt("crit", 0) * 0.01f;
		pDef = description.getInt("pDef", 0) * 0.01f;
		mDef = description.getInt("mDef", 0) * 0.01f;
		pVul = description.getInt("pVul", 0) * 0.01f;
		mVul = description.getInt("mVul", 0) * 0.01f;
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
		// A bubbled target is left untouched, and freedom blocks only the speed cut.
		if (a.bubble)
			return;
		// Example: "20%" on an a.might of 150 lowers might to 120, while a plain "50" lowers it by
		// half the caster's might.
		a.might = (int) (a.might - might.calcValue(ownerA.might, a.might));
		a.dur = (int) (a.dur - dur.calcValue(ownerA.might, a.dur));
		if (!a.freedom)
			a.speed -= this.speed;
		a.crit -= this.crit;
		a.pDef -= this.pDef;
		a.mDef -= this.mDef;
		a.pVul += this.pVul;
		a.mVul += this.mVul;
		a.validate();
	}

	/**
	 * Only speed and defence get their own icons; any other single stat, or two or more stats, use
	 * icon_curse. pVul and mVul are not counted.
	 */
	protected String selectIcon() {
		int cnt = 0;
		icon = "icon_curse";
		if (might.hasValue()) {
			icon = "icon_curse";
			++cnt;
		}
		if (dur.hasValue()) {
			icon = "icon_curse";
			++cnt;
		}
		if (speed > 0) {
			icon = "icon_speed_decrease";
			++cnt;
		}
		if (crit > 0) {
			icon = "icon_curse";
			++cnt;
		}
		if (pDef > 0 || mDef > 0) {
			icon = "icon_defense_minus";
			++cnt;
		}
		if (cnt > 1)
			icon = "icon_curse";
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
	private float pVul;
	private float mVul;
}
