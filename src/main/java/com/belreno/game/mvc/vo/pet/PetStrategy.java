/*
 * Chooses battle targets. Candidates are filtered to allies or enemies of the caster, sorted by
 * PetComparator, then picked according to the effect's target kind. selectMainTarget sorts a whole
 * list and returns its first live pet, or null. Both methods reuse one targets array, so an array
 * returned earlier is overwritten by the next call.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.utils.Array;
import com.belreno.game.mvc.vo.pet.skill.AbstractSkillEffect;

import java.util.Comparator;
import java.util.Iterator;

public class PetStrategy
{
	/**
	 * Orders by role ordinal (tank, dd, healer), then melee before ranged, then higher durability
	 * first; inverse reverses the whole order. Two melee tanks with durability 300 and 200 give r
	 * = -300 + 200 = -100, so the 300 one comes first.
	 */
	private static class PetComparator implements Comparator<PetInstance>
	{
		public boolean inverse = false;

		public PetComparator()
		{
		}

		@Override
		public int compare(PetInstance o1, PetInstance o2)
		{
			int s = inverse ? -1 : 1;
			int r;

			if (o1.getRole() != o2.getRole())
				r = (o1.getRole().ordinal() < o2.getRole().ordinal()) ? -1 : 1;
			else if (o1.getType().isMelee && !o2.getType().isMelee)
				r = -1;
			else if (!o1.getType().isMelee && o2.getType().isMelee)
				r = 1;
			else
				r = -o1.getInfo().getDurability() + o2.getInfo().getDurability();

			return s * r;
		}
	}

	private Array<PetInstance> targets = new Array<PetInstance>();
	private PetComparator comparator = new PetComparator();
	private Boolean inverse;

	public PetStrategy(Boolean inverse)
	{
		setInverse(inverse);
	}

	public PetStrategy()
	{
		this(false);
	}

	public void setInverse(boolean inverse)
	{
		this.inverse = inverse;
		comparator.inverse = inverse;
	}

	public Array<PetInstance> selectTargets(PetInstance caster, AbstractSkillEffect skillEffect, Array<PetInstance> pets)
	{
		targets.clear();

		// select friend/enemy pets
		Array<PetInstance> localList = new Array<PetInstance>();
		for (PetInstance pet : pets)
		{
			// XOR is true when exactly one of the two is a player pet, meaning they are on
			// opposite sides.
			boolean opposite = caster.getInfo().isPlayerPet() ^ pet.getInfo().isPlayerPet();
			if ((skillEffect.friend && !opposite) || (!skillEffect.friend && opposite))
				localList.add(pet);
		}
		localList.sort(comparator);

		// select targets by target kind
		if ("dead".equals(skillEffect.target))
		{
			for (PetInstance pet : localList)
			{
				// With castOnDead false this target kind yields no target.
				if (skillEffect.castOnDead && pet.isDead())
				{
					targets.add(pet);
				}
			}
		}
		else if ("random".equals(skillEffect.target))
		{
			// The index is clamped to size-1. With no living pet no target is chosen, because
			// the loop below redraws until it hits one.
			boolean hasLiving = false;
			for (PetInstance living : localList) if (!living.isDead()) hasLiving = true;
			if (!hasLiving) return targets;
			int i = Math.min((int)(Math.random() * localList.size), localList.size - 1);
			PetInstance pet = localList.get(i);
			while (pet.isDead()) pet = localList.get(Math.min((int)(Math.random() * localList.size), localList.size - 1));

			targets.add(pet);
		}
		else if ("all".equals(skillEffect.target))
		{
			for (PetInstance pet : localList)
			{
				if (pet.isDead()) continue;
				targets.add(pet);
			}
		}
		else if ("self".equals(skillEffect.target))
		{
			if (skillEffect.friend)
				targets.add(caster);
			else
				throw new IllegalArgumentException("Non-friend effect with target 'self': " + caster.getType().name);
		}
		else // first live pet in sorted order
		{
			for (PetInstance pet : localList)
			{
				if (pet.isDead()) continue;
				targets.add(pet);
				break;
			}
		}

		return targets;
	}

	public PetInstance selectMainTarget(Array<PetInstance> pets)
	{
		targets.clear();
		targets.addAll(pets);
		targets.sort(comparator);

		for (PetInstance pet : targets)
		{
			if (!pet.isDead())
			{
				return pet;
			}
		}

		return null; // no live targets in the list
	}
}
