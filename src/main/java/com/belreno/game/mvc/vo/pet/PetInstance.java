/*
 * Battle-time state for one pet, built from its PetInfo and a 3D model. originalAttrs holds the
 * live hp and ap plus base stats, and currentAttrs is a cache that getAttributes rebuilds whenever
 * isAttrsValid is cleared. Adding, removing or clearing effects, and death, all clear that flag.
 * Friendly effects apply before hostile ones, and a bubble blocks hostile effects. Forced
 * animations such as skills, walking and death unblock model switching only around the change.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.mvc.vo.loot.RuneDescriptor;
import com.belreno.game.mvc.vo.pet.skill.AbstractSkillEffect;
import com.belreno.game.mvc.vo.pet.skill.SkillResult;

public class PetInstance
{
	public PetSkill pendingSkill;
	private PetType.ePetRole role;
	private PetStrategy strategy = new PetStrategy();
	private boolean isAttrsValid = true;
	private int damageDealt = 0;
	private int damageReceived = 0;
	public int cellX = 0;
	public int cellY = 0;
	public int equipUsedCount = 0;

	public final Array<AbstractSkillEffect> runeEffects = new Array<AbstractSkillEffect>();
	public final Array<PetPeriodicEffect> effects = new Array<PetPeriodicEffect>();

	public static class PetPeriodicEffect
	{
		public final PetInstance target;
		public final PetInstance caster;
		public final AbstractSkillEffect effect;
		private int turnsLeft;
		private long lastTime;

		public PetPeriodicEffect(PetInstance caster, PetInstance target, AbstractSkillEffect effect)
		{
			this.target = target;
			this.caster = caster;
			this.effect = effect;
			// The first tick only records the start time, so an effect lasting time turns has time
			// - 1 timed ticks left.
			this.turnsLeft = effect.time - 1;
			this.lastTime = -1;
		}

		/**
		 * lastTime moves forward by exactly one delay per tick, so a late caller catches up one
		 * tick per call. With time 3, ticks fall at start + delay and start + 2 * delay, and then
		 * isCompleted is true. Non-repeatable effects still count down but return null.
		 */
		public SkillResult tryApply(long time)
		{
			if (lastTime == -1)
				lastTime = time;
			else if (turnsLeft > 0 && lastTime + BelreNoConfig.SKILL_PERIODIC_DELAY <= time)
			{
				turnsLeft--;
				lastTime += BelreNoConfig.SKILL_PERIODIC_DELAY;
				if (effect.repeatable)
					return effect.apply(caster, target);
			}
			return null;
		}

		public boolean isCompleted()
		{
			return turnsLeft <= 0;
		}
	}

	private PetInfo info;
	private PetType type;
	private Array<PetSkillInfo> skills;
	private PetModel model;
	protected PetAttributes originalAttrs;
	protected PetAttributes currentAttrs;
	private int maxHp;
	private int maxAp;

	public PetInstance(PetInfo info, Model model)
	{
		this.info = info;
		this.type = info.petType;
		this.skills = type.skills;
		this.model = new PetModel(this, model);
		originalAttrs = new PetAttributes(info);
		currentAttrs = new PetAttributes();
		currentAttrs.set(originalAttrs);
		// Fixed here and used only by getHpProgress; getMaxHp reads the effect-modified durability
		// instead.
		maxHp = originalAttrs.dur;
		maxAp = 0;
		for (PetSkillInfo skill : skills)
			maxAp += skill.apCost;
		calcRuneEffects();
	}

	public PetModel getModel()
	{
		return model;
	}

	public PetType getType()
	{
		return type;
	}

	public PetInfo getInfo()
	{
		return info;
	}

	public PetType.ePetRole getRole()
	{
		return role == null ? type.role : role;
	}

	public void setRole(PetType.ePetRole role)
	{
		this.role = role;
	}

	public PetStrategy getStrategy()
	{
		return strategy;
	}

	public void setStrategy(PetStrategy strategy)
	{
		this.strategy = strategy;
	}

	public int getDamageDealt()
	{
		return damageDealt;
	}

	public int getDamageReceived()
	{
		return damageReceived;
	}

	public boolean canUseEquip()
	{
		return equipUsedCount < getMaxEquip() && !isDead();
	}

	public PetAttributes getAttributes()
	{
		if (!isAttrsValid)
		{
			// The flag is set before the effects run, so modifiers apply once per invalidation.
			// The bubble check happens before each hostile effect.
			isAttrsValid = true;
			currentAttrs.set(originalAttrs);
			for (int i = 0; i < effects.size; i++)
				if (effects.get(i).effect.friend)
					effects.get(i).effect.modifyAttributes(effects.get(i).caster, this, currentAttrs);
			for (int i = 0; i < effects.size; i++)
				if (!effects.get(i).effect.friend && !currentAttrs.bubble)
					effects.get(i).effect.modifyAttributes(effects.get(i).caster, this, currentAttrs);
		}
		return currentAttrs;
	}

	public int getMaxHp()
	{
		return getAttributes().dur;
	}

	public void changeAp(int delta)
	{
		if (isDead())
			return;
		originalAttrs.ap += delta;
		// AP is clamped to the range 0..maxAp + 1, where maxAp is the sum of all skill costs.
		originalAttrs.ap = Math.min(Math.max(0, originalAttrs.ap), maxAp + 1);
	}

	public void changeHp(int delta, PetInstance petInstance)
	{
		// The source pet is credited with the absolute change, heals included, while
		// damageReceived grows only on damage. Reaching 0 hp starts the death animation.
		originalAttrs.hp = Math.min(Math.max(0, originalAttrs.hp + delta), getMaxHp());
		petInstance.damageDealt += Math.abs(delta);
		if (delta < 0)
			damageReceived -= delta;

		if (isDead())
			setDeadAnimation();
	}

	public float getApProgress()
	{
		if (isDead())
			return 0;
		int ap = originalAttrs.ap;
		// Expects at least three skills, and each skill's AP range fills one third of the bar.
		// With costs 10, 20 and 30 and 25 AP, the result is 1/3 + 15 / 3 / 20 ≈ 0.583.
		if (ap <= skills.get(0).apCost)
			return ap / 3f / skills.get(0).apCost;
		else if (ap <= skills.get(0).apCost + skills.get(1).apCost)
			return 1 / 3f + (ap - skills.get(0).apCost) / 3f / skills.get(1).apCost;
		else
			return 2 / 3f + (ap - skills.get(0).apCost - skills.get(1).apCost) / 3f / skills.get(2).apCost;
	}

	public int getHp()
	{
		return originalAttrs.hp;
	}

	public float getHpProgress()
	{
		if (isDead())
			return 0;
		return originalAttrs.hp / (float) maxHp;
	}

	public PetSkillInfo getSkill(int i)
	{
		return skills.get(i);
	}

	public int getActiveSkill()
	{
		if (!canCastSkills())
			return -1;
		int length = 0;
		int i = -1;
		// Finds the highest skill index whose cumulative cost is below AP times 1.01; the margin
		// lets an exact match pass the strict test. Costs 10, 20, 30 with 30 AP give index 1.
		while (i < skills.size - 1 && length + skills.get(i + 1).apCost < originalAttrs.ap * 1.01f)
			length += skills.get(++i).apCost;
		return i;
	}

	public PetComplexAction obtainComplexAnimation()
	{
		return model.complexAnimation;
	}

	public PetSkillInfo useSkill(PetSkillInfo skill)
	{
		if (!canCastSkills())
			return null;
		// Switching is unblocked only to force the skill animation, with idle queued after it,
		// then blocked again. Non-default skills spend all AP.
		model.blockAnimSwitching(false);
		setAnimation(skill.animName, false, true);
		model.blockAnimSwitching(true);
		if (!skill.isDefault)
			originalAttrs.ap = 0;
		return skill;
	}

	public void setIdleAnimation()
	{
		if (isDead())
			return;
		setAnimation(PetType.ePetAnimation.idle.name(), true, false);
	}

	public void setWinAnimation()
	{
		if (isDead())
			return;
		setAnimation(PetType.ePetAnimation.win.name(), true, false);
	}

	public void setWalkAnimation()
	{
		if (isDead())
			return;
		model.blockAnimSwitching(false);
		setAnimation(PetType.ePetAnimation.walk.name(), true, false);
		model.blockAnimSwitching(true);
	}

	public void setDeadAnimation()
	{
		// Clearing effects and invalidating attributes removes every buff and debuff from the dead
		// pet.
		model.complexAnimation.reset();
		effects.clear();
		isAttrsValid = false;
		model.blockAnimSwitching(false);
		setAnimation(PetType.ePetAnimation.death.name(), false, false);
		model.blockAnimSwitching(true);
	}

	public void setHitAnimation()
	{
		if (isDead())
			return;
		// A hit reaction never interrupts an attack animation.
		if (isAttacking())
			return;
		setAnimation(PetType.ePetAnimation.hit.name(), false, false);
	}

	public void setAnimationPaused(boolean value)
	{
		model.setPaused(value);
	}

	public void addPeriodicEffect(PetInstance caster, AbstractSkillEffect effect)
	{
		if (effect.friend)
		{
			effects.add(new PetPeriodicEffect(caster, this, effect));
			isAttrsValid = false;
		}
		else
		{
			// Hostile effects are dropped while bubbled, but the stun and sleep check still runs
			// and forces idle if the pet can no longer attack.
			if (!getAttributes().bubble)
			{
				effects.add(new PetPeriodicEffect(caster, this, effect));
				isAttrsValid = false;
			}
			if (!canAttack())
			{
				model.blockAnimSwitching(false);
				setIdleAnimation();
			}
		}
	}

	public void removeCompletedEffects()
	{
		// Walks backwards so that removing an entry does not shift the entries not yet checked.
		for (int i = effects.size - 1; i >= 0; i--)
			if (effects.get(i).isCompleted())
			{
				effects.removeIndex(i);
				isAttrsValid = false;
			}
	}

	public void removeAllEffects()
	{
		if (effects.size > 0)
		{
			effects.removeRange(0, effects.size - 1);
			isAttrsValid = false;
		}
	}

	public boolean canCastSkills()
	{
		return !getAttributes().silent && canAttack();
	}

	public boolean canAttack()
	{
		return !getAttributes().stun && !getAttributes().sleep && !isDead();
	}

	public boolean isDead()
	{
		return originalAttrs.hp <= 0;
	}

	public boolean isPendingDeath()
	{
		// A pet counts as pending death only while it is dead and the death animation is still
		// current.
		final boolean deadAnim = PetType.ePetAnimation.death.name().equals(model.getCurrAnimId());
		return isDead() && deadAnim;
	}

	public void setAnimation(String animId, boolean queue, boolean idle)
	{
		model.setAnimation(animId, queue, idle ? PetType.ePetAnimation.idle.name() : null);
	}

	protected boolean isAttacking()
	{
		String anim = model.getCurrAnimId();
		return PetType.ePetAnimation.attack_1.name().equals(anim)
				|| PetType.ePetAnimation.attack_2.name().equals(anim)
				|| PetType.ePetAnimation.attack_3.name().equals(anim);
	}

	private void calcRuneEffects()
	{
		// Requires info.runes to be non-null; empty slots and runes without effects are skipped.
		for (RuneDescriptor rune : info.runes)
			if (rune != null && rune.effects.size > 0)
			{
				runeEffects.addAll(rune.effects);
			}
	}

	public int getMaxEquip()
	{
		return 1;
	}
}
