/*
 * Holds a pet's server record (level, stars, fragments, xp, six rune slots) and derives its combat
 * stats from its PetType. Every stat getter goes through calcParameter, which grows the base value
 * with level and scales it by stars. getPower then combines the overridable getters, so subclass
 * changes to defence or runes feed into power and into BATTLE_COMPARATOR. The JSON constructor
 * calls the id/type constructor first, so runes start as an empty six-slot array before
 * updateRunes may replace it.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.vo.loot.RuneDescriptor;
import com.belreno.game.mvc.vo.loot.RuneInfoPet;

import java.util.Comparator;

public abstract class PetInfo
{
	private static final Color[] STARS_COLOR = new Color[] { Color.valueOf("#AAAAAA"), Color.valueOf("#00BF00"),
			Color.valueOf("#5f5fff"), Color.valueOf("#e23737"), Color.valueOf("#FFFF00") };
	/**
	 * Sorts by role ordinal ascending, then melee before ranged, then higher durability first. Two
	 * pets with different roles never compare equal.
	 */
	public static final Comparator<PetInfo> BATTLE_COMPARATOR = new Comparator<PetInfo>()
	{
		@Override
		public int compare(PetInfo o1, PetInfo o2)
		{
			final PetType.ePetRole role1 = o1.petType.role;
			final PetType.ePetRole role2 = o2.petType.role;

			if (role1 != role2)
				return o1.petType.role.ordinal() >= o2.petType.role.ordinal() ? 1 : -1;

			if (o1.petType.isMelee && !o2.petType.isMelee)
				return -1;
			if (!o1.petType.isMelee && o2.petType.isMelee)
				return 1;

			return o1.getDurability() < o2.getDurability() ? 1 : o1.getDurability() > o2.getDurability() ? -1 : 0;
		}
	};
	/**
	 * Sorts by fragments descending (3 before 1 through o2 - o1) and falls back to battle order on
	 * a tie.
	 */
	public static final Comparator<PetInfo> STARS_COMPARATOR = new Comparator<PetInfo>()
	{
		@Override
		public int compare(PetInfo o1, PetInfo o2)
		{
			if (o1.fragments == o2.fragments)
				return BATTLE_COMPARATOR.compare(o1, o2);

			return o2.fragments - o1.fragments;
		}
	};

	public abstract boolean isPlayerPet();

	public final PetType petType;
	public RuneDescriptor[] runes;
	public String equipId = null;
	public long pet_id;
	public final int pet_type_id;
	public int xp;
	public int level;
	public int fragments;
	public int stars;

	public PetInfo(long pet_id, PetType petType)
	{
		this.runes = new RuneDescriptor[6];
		this.pet_id = pet_id;
		pet_type_id = petType.id;
		this.petType = petType;
	}

	public PetInfo(PetFactory factory, JsonValue json)
	{
		this(json.getLong("pet_id"), factory.getPetDescriptor(json.getInt("pet_type_id")));
		xp = json.getInt("xp");
		level = json.getInt("level");
		fragments = json.getInt("fragments");
		stars = json.getInt("stars");
		updateRunes(json.get("runes"));
	}

	public int getHp()
	{
		return getDurability();
	}

	/**
	 * At level 1 only the base counts. For example, base 100, inc 10, level 5 and 2 stars give
	 * (100 + 40) * (1 + 2 * PET_STAR_BONUS).
	 */
	public float calcParameter(float base, float inc)
	{
		return (base + inc * (level - 1)) * (1 + stars * BelreNoConfig.PET_STAR_BONUS);
	}

	public int getDurability()
	{
		return (int) calcParameter(petType.durability, petType.durabilityIncrease);
	}

	public int getMight()
	{
		return (int) calcParameter(petType.might, petType.mightIncrease);
	}

	public float getSpeed()
	{
		return calcParameter(petType.speed, petType.speedIncrease) * 0.01f;
	}

	public float getCritical()
	{
		return calcParameter(petType.critical, petType.criticalIncrease) * 0.01f;
	}

	public float getPDef()
	{
		return Math.min(BelreNoConfig.PET_DEF_MAX, calcParameter(petType.pDef, petType.pDefIncrease) * 0.01f);
	}

	public float getMDef()
	{
		return Math.min(BelreNoConfig.PET_DEF_MAX, calcParameter(petType.mDef, petType.mDefIncrease) * 0.01f);
	}

	public int getPower()
	{
		return calcPower();
	}

	/**
	 * Uses integer division: level 12 gives 12 / 5 + 1 = 3, and levels 1 to 4 cost 1.
	 */
	public int getPVEBattleCost()
	{
		return level / 5 + 2 - 1;
	}

	public Color getStarColor()
	{
		// Stars are clamped to 1..5 before indexing, so 0 stars uses the first colour and 7 stars
		// the last.
		return STARS_COLOR[Math.max(1, Math.min(stars, STARS_COLOR.length)) - 1];
	}

	/**
	 * Java division truncates toward zero, so 5 stars give 2 and 0 or 1 stars give 0.
	 */
	public int getMaxAutoSkill()
	{
		return Math.max(0, (stars - 1) / 2);
	}

	/**
	 * A null argument keeps the current runes. Otherwise each child's slot is used directly as the
	 * array index, and every slot not listed ends up null.
	 */
	protected void updateRunes(JsonValue runesJson)
	{
		if (runesJson == null)
			return;

		GameProxy gameProxy = (GameProxy) GameFacade.getInstance().retrieveProxy("GameProxy");
		runes = new RuneDescriptor[6];

		for (JsonValue json = runesJson.child; json != null; json = json.next)
		{
			RuneInfoPet runeInfo = new RuneInfoPet(json);
			runes[runeInfo.slot] = gameProxy.getRuneDescriptor(runeInfo.runeId);
		}
	}

	/**
	 * Lower combined defence gives a larger divisor. pDef and mDef of 0.5 each give 200, while two
	 * 0.95 defences give about 20 and raise power about tenfold.
	 */
	private int calcPower()
	{
		float def = (2 - getPDef() - getMDef()) * 200;
		return (int) (getDurability() / def * getSpeed() * getMight() * (getCritical() + 1));
	}

	/* modifiers */
	public float getCriticalBonus()
	{
		// Base pets carry no rune bonuses; PetInfoPlayer overrides these modifiers.
		return 0;
	}

	public int getDurabilityBonus()
	{
		return 0;
	}

	public float getMDefBonus()
	{
		return 0;
	}

	public int getMightBonus()
	{
		return 0;
	}

	public float getPDefBonus()
	{
		return 0;
	}

	public float getSpeedBonus()
	{
		return 0;
	}
}
