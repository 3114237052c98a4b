/*
 * Pairs a caster, a target and a skill, and decides whether the caster must walk before casting.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.utils.Array;
import com.belreno.game.mvc.vo.pet.skill.AbstractSkillEffect;

/**
 * Skill casting info: who applies the skill and who is the target
 */
public class PetSkill
{
	public final PetInstance caster;
	public final PetInstance target;
	public final PetSkillInfo skillInfo;

	private boolean group = true;

	public PetSkill(PetInstance caster, PetInstance target, PetSkillInfo info)
	{
		this.caster = caster;
		this.target = target;
		this.skillInfo = info;

		Array<AbstractSkillEffect> effects = info.effects;
		// The flag stays true only if every effect is group; with no effects it stays true.
		for (int i = 0; i < effects.size; ++i)
			group &= effects.get(i).group;
	}

	public boolean needMove()
	{
		// A caster at (0,0) and a target at (2,1) give distance 2, so a melee non-group skill
		// needs a move.
		int distance = Math.max(Math.abs(caster.cellX - target.cellX), Math.abs(caster.cellY - target.cellY));
		return !group && caster.getType().isMelee && distance > 1;
	}
}
