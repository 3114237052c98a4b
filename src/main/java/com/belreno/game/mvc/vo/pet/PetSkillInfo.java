/*
 * Describes one castable skill: name, icon, sounds, AP cost, animation and a list of effects. One
 * constructor wraps equipment gear, one reads a numbered skill from JSON together with its attack
 * animation, and one reads a pet type's default attack, the only one marked isDefault.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.mvc.vo.loot.PetEquipDescriptor;
import com.belreno.game.mvc.vo.pet.skill.AbstractSkillEffect;
import com.belreno.game.mvc.vo.pet.skill.Default;
import com.belreno.game.mvc.vo.pet.skill.SkillEffects;

import java.util.Locale;

public class PetSkillInfo
{
	public final Array<AbstractSkillEffect> effects = new Array<AbstractSkillEffect>(4);

	public final String name;
	public final String description;

	public final String iconActive;

	public final String soundCast;
	public final String soundApply;
	public final int apCost;

	public final String animName;
	public final float offset;

	public final boolean isDefault;

	public PetSkillInfo(PetEquipDescriptor gear)
	{
		this.name = gear.name;
		this.description = gear.description;

		this.iconActive = gear.icon;

		this.soundCast = null;
		this.soundApply = null;
		this.apCost = 0;

		this.effects.addAll(gear.effects);

		// Gear skills cost no AP, play no sounds and always use the first attack animation.
		this.animName = PetType.ePetAnimation.attack_1.name();
		this.offset = 0.9f;

		this.isDefault = false;
	}

	public PetSkillInfo(JsonValue v, String animName)
	{
		this.name = v.getString("name");
		this.description = v.getString("description");

		String icon = v.getString("icon", "skill_attack");
		// A missing or empty icon falls back to skill_attack.
		this.iconActive = icon == null || icon.isEmpty() ? "skill_attack" : icon;

		String sound = v.getString("sound_cast", null);
		// Empty sound names are stored as null, so callers need only a null check.
		this.soundCast = sound == null || sound.isEmpty() ? null : sound;
		sound = v.getString("sound_apply", null);
		this.soundApply = sound == null || sound.isEmpty() ? null : sound;

		// ap_cost is used whenever present, even if zero; otherwise the config default applies.
		this.apCost = v.has("ap_cost") ? v.getInt("ap_cost") : BelreNoConfig.SKILL_DEFAULT_AP_COST;

		JsonValue array = v.get("effects");
		// Each child of effects is built by the SkillEffects factory keyed by the child's name;
		// unlike the default-skill constructor, this one requires the effects key.
		for (JsonValue child = array.child; child != null; child = child.next)
			effects.add(SkillEffects.getInstance().create(child.name, child));

		this.animName = animName;
		this.offset = v.getFloat("offset", 0.9f);

		this.isDefault = false;
	}

	public PetSkillInfo(JsonValue v)
	{
		this.name = "@s:default_attack_name";
		this.description = "@s:default_attack_text";

		this.iconActive = null;

		String sound = v.getString("sound_cast", null);
		this.soundCast = sound == null || sound.isEmpty() ? null : sound;
		sound = v.getString("sound_apply", null);
		this.soundApply = sound == null || sound.isEmpty() ? null : sound;

		this.apCost = 0;

		JsonValue array = v.get("effects");
		// The else belongs to the if, because the for loop is a single statement: without an
		// effects key the default attack gets one Default effect.
		if (array != null)
		for (JsonValue child = array.child; child != null; child = child.next)
			effects.add(SkillEffects.getInstance().create(child.name, child));
		else
			effects.add(new Default());
	
		this.animName = PetType.ePetAnimation.attack_1.name();
		this.offset = v.getFloat("offset", 0.9f);

		this.isDefault = true;
	}

	@Override
	public String toString()
	{
		return String.format(Locale.getDefault(), "name: %s, apCost: %d", name, apCost);
	}
}
