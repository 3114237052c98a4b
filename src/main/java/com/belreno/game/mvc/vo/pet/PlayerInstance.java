/*
 * Represents the player as a battle participant by overriding PetInstance with fixed answers. The
 * player is never dead or pending death, shows full HP and AP bars and a constant 1000 max HP, and
 * ignores HP, AP and periodic-effect changes. No animation runs, and skills and attacks are always
 * allowed.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.graphics.g3d.Model;
import com.belreno.game.mvc.vo.pet.skill.AbstractSkillEffect;

public class PlayerInstance extends PetInstance
{
	public PlayerInstance(PetInfo info, Model model)
	{
		super(info, model);
	}

	@Override
	public PetAttributes getAttributes()
	{
		return currentAttrs;
	}

	@Override
	public boolean canCastSkills()
	{
		return true;
	}

	@Override
	public boolean canAttack()
	{
		return true;
	}

	@Override
	public boolean isDead()
	{
		// Because this is always false, PetStrategy treats the player as a live candidate for
		// every target kind except 'dead'.
		return false;
	}

	@Override
	public boolean isPendingDeath()
	{
		return false;
	}

	@Override
	public int getMaxHp()
	{
		return 1000;
	}

	@Override
	public float getHpProgress()
	{
		return 1;
	}

	@Override
	public void changeHp(int hp, PetInstance attacker)
	{
	}

	@Override
	public void changeAp(int ap)
	{
	}

	@Override
	public float getApProgress()
	{
		return 1F;
	}

	@Override
	public void setAnimation(String name, boolean stop, boolean force)
	{
	}

	@Override
	public void setIdleAnimation()
	{
	}

	@Override
	public void setDeadAnimation()
	{
	}

	@Override
	public void setWinAnimation()
	{
	}

	@Override
	public void setWalkAnimation()
	{
	}

	@Override
	public void setHitAnimation()
	{
	}

	@Override
	protected boolean isAttacking()
	{
		return false;
	}

	@Override
	public void setAnimationPaused(boolean isPaused)
	{
	}

	@Override
	public PetSkillInfo useSkill(PetSkillInfo skillInfo)
	{
		// Returns the requested skill as is; since changeAp does nothing, casting spends no AP.
		return skillInfo;
	}

	@Override
	public void addPeriodicEffect(PetInstance source, AbstractSkillEffect effect)
	{
	}

	@Override
	public void removeCompletedEffects()
	{
	}

	@Override
	public int getDamageReceived()
	{
		return 0;
	}

	@Override
	public int getMaxEquip()
	{
		return 3;
	}

	@Override
	public int getActiveSkill()
	{
		return -1;
	}
}
