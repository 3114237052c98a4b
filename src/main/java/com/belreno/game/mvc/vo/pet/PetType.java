/*
 * Holds the immutable definition of a pet species read from JSON: base stats, per-level increases,
 * family, role, flags, default and numbered skills, and habitat. Resource names are built from
 * dir, from a tag cut out of dir, and from family-based templates. The no-argument constructor
 * makes a fixed placeholder with no skills and no default skill.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.HabitatDescriptor;
import com.drataro.utils.Trace;

public class PetType
{
	public static final String file_model = "model.g3db";
	public static final String file_avatar = "_avatar";
	/**
	 * Each [F] token is replaced by the family name, so the fire family gets card_bg_fire as its
	 * card.
	 */
	public static final String file_tip = "tip_icon_[F]";
	public static final String file_card = "card_bg_[F]";
	public static final String file_frame = "card_frame_[F]";
	public static final String file_icon = "card_round_[F]";

	public static enum ePetRole
	{
		/**
		 * Declaration order matters: PetStrategy sorts targets by ordinal, putting tank first and
		 * healer last.
		 */
		tank, dd, healer;
	}

	public static enum ePetFamily
	{
		fire(Color.RED), ground(Color.valueOf("#CC8A3B")), water(Color.valueOf("#00D5FF")), air(Color.GOLD), metal(Color.LIGHT_GRAY);

		public final Color color;
		private ePetFamily(Color c)
		{
			this.color = c;
		}
	}

	public static enum ePetAnimation
	{
		/**
		 * These names double as animation ids through name(), as PetSkillInfo and
		 * getSkillAnimation use them.
		 */
		idle, attack_1, attack_2, attack_3, hit, death, walk, win;
	}

	public static enum ePetParam
	{
		critical, durability, mdef, might, pdef, speed;
	}

	public final int id;
	public final ePetFamily family;
	public final ePetRole role;

	public final String alias;
	public final String name;
	public final String description;
	public final String dir;
	public final String habitatDescription;

	private String tag;

	public final float might;
	public final float durability;
	public final float speed;
	public final float critical;
	public final float pDef;
	public final float mDef;

	public final float mightIncrease;
	public final float durabilityIncrease;
	public final float speedIncrease;
	public final float criticalIncrease;
	public final float pDefIncrease;
	public final float mDefIncrease;

	public final boolean isMagic;
	public final boolean isMelee;

	public final int initVerticalRotation;
	public final float initScale;

	public final PetSkillInfo defaultSkill;
	public final Array<PetSkillInfo> skills = new Array<PetSkillInfo>();
	public final HabitatDescriptor habitat;

	/** creates a placeholder type with fixed values */
	public PetType()
	{
		this.id = -1;
		this.family = ePetFamily.ground;
		this.role = ePetRole.dd;

		this.alias = "yeti";
		this.name = "Player";
		this.description = "";
		this.dir = null;
		this.habitatDescription = "";

		this.tag = null;

		this.might = 10;
		this.durability = 200;
		this.speed = 100;
		this.critical = 100;
		this.pDef = 0;
		this.mDef = 0;

		this.mightIncrease = 10;
		this.durabilityIncrease = 200;
		this.speedIncrease = 0;
		this.criticalIncrease = 0;
		this.pDefIncrease = 0;
		this.mDefIncrease = 0;

		this.isMagic = false;
		this.isMelee = false;

		this.initVerticalRotation = 0;
		this.initScale = 0;

		this.defaultSkill = null;
		this.habitat = null;
	}

	/** constructor - reads the pet type definition from JSON */
	public PetType(JsonValue jv)
	{
		this.id = jv.getInt("type_id");
		// valueOf throws IllegalArgumentException when the string matches no constant, so
		// pet_family and pet_role must equal the enum names exactly.
		this.family = ePetFamily.valueOf(jv.getString("pet_family"));
		this.role = ePetRole.valueOf(jv.getString("pet_role"));

		this.alias = jv.getString("alias");
		this.name = jv.getString("name");
		this.description = jv.getString("description");
		this.dir = jv.getString("dir");
		this.habitatDescription = jv.getString("habitatDescription");

		// Drops the first five characters and the last one of dir, so dir must be at least six
		// characters long or substring throws. A 12-character dir yields its characters 5 through
		// 10.
		this.tag = dir.substring(5, dir.length() - 1);
		Trace.debug(this, "new: " + id + ", " + name);

		this.might = jv.getFloat("might");
		this.durability = jv.getFloat("durability");
		this.speed = jv.getFloat("speed");
		this.critical = jv.getFloat("critical");
		this.pDef = jv.getFloat("pDef");
		this.mDef = jv.getFloat("mDef");

		this.mightIncrease = jv.getFloat("mightIncrease");
		this.durabilityIncrease = jv.getFloat("durabilityIncrease");
		this.speedIncrease = jv.getFloat("speedIncrease");
		this.criticalIncrease = jv.getFloat("criticalIncrease");
		this.pDefIncrease = jv.getFloat("pDefIncrease");
		this.mDefIncrease = jv.getFloat("mDefIncrease");

		// Only the integer 1 sets these flags; an absent key, 0 or any other value leaves them
		// false.
		this.isMagic = jv.getInt("isMagic", 0) == 1;
		this.isMelee = jv.getInt("isMelee", 0) == 1;

		this.initVerticalRotation = jv.getInt("init_vertical_rotation");
		this.initScale = jv.getFloat("init_scale");

		// default_skill must be present, because the default-skill constructor reads from the
		// value it is given.
		this.defaultSkill = new PetSkillInfo(jv.get("default_skill"));
		JsonValue array = jv.get("skills");
		if (array != null)
		{
			for (int i = 0; i < array.size; ++i) {
				// The skill's index picks its animation: the first skill gets attack_1, the second
				// attack_2, the third attack_3, and any later one gets null.
				skills.add(new PetSkillInfo(array.get(i), getSkillAnimation(i)));
			}
		}

		this.habitat = new HabitatDescriptor(jv);
	}

	public String getModelPath()
	{
		// dir is prefixed directly, with no separator added.
		return dir + file_model;
	}

	public String getAvatarResId()
	{
		return tag + file_avatar;
	}

	public String getFamilyCardResId()
	{
		return file_card.replace("[F]", family.name());
	}

	public String getFamilyTipResId()
	{
		return file_tip.replace("[F]", family.name());
	}

	public String getFamilyFrameResId()
	{
		return file_frame.replace("[F]", family.name());
	}

	public String getFamilyIconResId()
	{
		return file_icon.replace("[F]", family.name());
	}

	public String getSkillAnimation(int i)
	{
		switch (i)
		{
		case 0: return ePetAnimation.attack_1.name();
		case 1: return ePetAnimation.attack_2.name();
		case 2: return ePetAnimation.attack_3.name();
		default: return null;
		}
	}

	public int apCostTotal(int numSkills)
	{
		// Sums apCost over the first numSkills skills in order, so 0 or a negative count gives 0.
		// A count above the number of skills makes Array.get throw.
		if (numSkills < 0) return 0;

		int total = 0;
		for (int i = 0; i < numSkills; ++i)
			total += skills.get(i).apCost;

		return total;
	}
}
