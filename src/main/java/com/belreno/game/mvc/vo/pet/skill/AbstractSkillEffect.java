/*
 * Base for pet skill effects built from a JSON description. The constructor reads the shared keys
 * and builds decors through SkillDecors, and each subclass supplies its own default friendliness
 * and target. Combat calls apply, which filters out dead targets, runs the subclass doApply and
 * stamps the result. Effects that change stats work through modifyAttributes instead.
 */
package com.belreno.game.mvc.vo.pet.skill;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetAttributes;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.belreno.game.mvc.vo.pet.decor.AbstractSkillDecor;
import com.belreno.game.mvc.vo.pet.decor.SkillDecors;

public abstract class AbstractSkillEffect {
	public final static String TARGET_AIM = "aim";
	public final static String TARGET_SELF = "self";
	public final static String TARGET_ALL = "all";
	public final static String TARGET_RANDOM = "random";
	public final static String TARGET_DEAD = "dead";

	public final int time;
	public final boolean isMagic;
	public final boolean friend;
	public final String target;
	public boolean repeatable = false;
	public final boolean group;
	public boolean castOnDead = false;
	protected String icon;
	private boolean iconSelected;
	public final Array<AbstractSkillDecor> decors;

	public AbstractSkillEffect(JsonValue description, boolean defFriend, String defTarget) {
		// Negative times clamp to zero, so they also become the long duration below; a missing key
		// gives 1.
		int t = Math.max(0, description.getInt("time", 1));
		// a zero time is treated as a very long duration
		time = t == 0 ? 3600 : t;
		isMagic = description.getBoolean("magic", false);
		friend = description.getBoolean("friend", defFriend);
		target = description.getString("target", defTarget);
		group = TARGET_ALL.equals(target);
		iconSelected = false;
		icon = description.getString("icon", null);
		// Without the key, decors stays null, which preloadResources and unloadResources both
		// check; entries the factory returns as null are dropped.
		JsonValue v = description.get("decors");
		if (v != null) {
			decors = new Array<AbstractSkillDecor>();
			v = v.child;
			while (v != null) {
				AbstractSkillDecor d = SkillDecors.getInstance().create(v.name, v);
				if (d != null)
					decors.add(d);
				v = v.next;
			}
		} else {
			decors = null;
		}
	}

	public String getIcon() {
		// The flag makes selectIcon run at most once; an icon given in the JSON is kept as it is.
		if (!iconSelected) {
			iconSelected = true;
			if (icon == null)
				icon = selectIcon();
		}
		return icon;
	}

	public void preloadResources() {
		if (decors != null) {
			for (AbstractSkillDecor d : decors)
				d.preload();
		}
	}

	public void unloadResources() {
		if (decors != null) {
			for (AbstractSkillDecor d : decors)
				d.unload();
		}
	}

	public float calcProfit(PetInstance pet, PetInstance target) {
		return 0;
	}

	/**
	 * Null means nothing happened: either the target is dead and castOnDead is off, or doApply
	 * returned null. Only a real result gets caster, target and effect set.
	 */
	public SkillResult apply(PetInstance caster, PetInstance target) {
		if (target.isDead() && !castOnDead)
			return null;
		SkillResult sr = doApply(caster, target);
		if (sr != null) {
			sr.caster = caster;
			sr.target = target;
			sr.effect = this;
		}
		return sr;
	}

	protected abstract SkillResult doApply(PetInstance caster, PetInstance target);

	protected String selectIcon() {
		return friend ? "icon_bless" : "icon_curse";
	}

	public abstract void modifyAttributes(PetInstance caster, PetInstance target, PetAttributes a);

	// A value given either as "N%" of a base value or as N/100 of the caster's might
	protected class MightDependValue {
		public MightDependValue(String desc) {
			if (desc == null)
				val = 0;
			else if (desc.contains("%")) {
				percent = Integer.parseInt(desc.substring(0, desc.indexOf("%"))) * 0.01f;
			} else {
				val = Integer.parseInt(desc) * 0.01f;
			}
		}

		private MightDependValue(MightDependValue src) {
			percent = src.percent;
			val = src.val;
		}

		public boolean hasValue() {
			return val > 0 || percent > 0;
		}

		/**
		 * percent wins when nonzero: "25%" on a baseVal of 400 gives 100, while "150" with a
		 * powerVal of 80 gives 120; a null description gives 0.
		 */
		public float calcValue(float powerVal, float baseVal) {
			return (percent != 0) ? percent * baseVal : val * powerVal;
		}

		/**
		 * Scales in place and returns this, so Dmg calls it on a copy.
		 */
		public MightDependValue mul(float k) {
			percent *= k;
			val *= k;
			return this;
		}

		public MightDependValue copy() {
			return new MightDependValue(this);
		}

		public float percent = 0;
		public float val = -1;
	}
}
