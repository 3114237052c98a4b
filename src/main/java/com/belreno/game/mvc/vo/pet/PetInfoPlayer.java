/*
 * Player-owned pet record that adds xp and fragment progress bounds, a produce list and a building
 * link, and applies rune factors over the base stat formulas. update merges partial JSON into the
 * existing object and keeps each numeric field whose key is absent.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.loot.RuneDescriptor;
import com.drataro.utils.Trace;

public class PetInfoPlayer extends PetInfo
{
	public int curr_level_xp = 0;
	public int next_level_xp = 0;
	public int curr_fragments = 0;
	public int next_fragments = 0;
	public final Array<PetProduce> prods = new Array<PetProduce>();
	private long buildingId;

	@Override
	public boolean isPlayerPet()
	{
		return true;
	}

	public PetInfoPlayer(long pet_id, PetType petType)
	{
		super(pet_id, petType);
		level = 1;
	}

	public PetInfoPlayer(PetFactory factory, JsonValue json)
	{
		super(factory, json);
		curr_level_xp = json.getInt("curr_level_xp");
		next_level_xp = json.getInt("next_level_xp");
		curr_fragments = json.getInt("curr_fragments");
		next_fragments = json.getInt("next_fragments");
		updateProduces(json.get("produce"));
		JsonValue building_id_json = json.get("building_id");
		// A missing or JSON-null building_id becomes -1, which isInBuilding treats as not housed.
		buildingId = building_id_json == null || building_id_json.isNull() ? -1L : building_id_json.asLong();
	}

	public void update(JsonValue json)
	{
		// A record for another pet is logged and ignored, so no field is overwritten.
		if (json.getInt("pet_id") != pet_id)
		{
			Trace.error(this, "update() is called with wrong json!");
			return;
		}

		xp = json.getInt("xp", xp);
		level = json.getInt("level", level);
		fragments = json.getInt("fragments", fragments);
		stars = json.getInt("stars", stars);
		curr_level_xp = json.getInt("curr_level_xp", curr_level_xp);
		next_level_xp = json.getInt("next_level_xp", next_level_xp);
		curr_fragments = json.getInt("curr_fragments", curr_fragments);
		next_fragments = json.getInt("next_fragments", next_fragments);
		updateRunes(json.get("runes"));
		// Unlike the numeric fields, a missing produce key clears the list, and a missing equip
		// key resets equipId to null.
		updateProduces(json.get("produce"));
		equipId = json.getString("equip", null);
		JsonValue building_id_json = json.get("building_id");
		buildingId = building_id_json == null || building_id_json.isNull() ? -1L : building_id_json.asLong();

	}

	public void updateProduces(JsonValue json)
	{
		prods.clear();
		if (json != null)
			for (JsonValue produceJson = json.child; produceJson != null; produceJson = produceJson.next)
				prods.add(PetProduce.create(produceJson));
	}

	/**
	 * Once any recipe has components the flag stays true, so the result is whether at least one
	 * produce needs components. An empty list gives false.
	 */
	public boolean hasCraft()
	{
		boolean swaped = false;
		for (PetProduce produce : prods)
			if (swaped || produce.recipe.hasComponents())
				swaped = true;
			else
				swaped = false;
		return swaped;
	}

	/**
	 * Returns the first produce that is free (price below 1), needs no components, is not
	 * time-locked and is within the pet's level, but only if the pet is owned. Otherwise it
	 * returns null.
	 */
	public PetProduce getProducible()
	{
		for (PetProduce produce : prods)
			if (isOwned() && !produce.recipe.hasComponents() && !produce.timeLocked && produce.price < 1
					&& produce.level <= level)
				return produce;
		return null;
	}

	public boolean isInBuilding()
	{
		return buildingId > 0;
	}

	public boolean isOwned()
	{
		return stars >= 1;
	}

	/* modifiers */
	@Override
	public float getCritical()
	{
		// Critical, defences and speed add the rune increment, while durability and might are
		// multiplied by the factor. The PET_DEF_MAX cap in PetInfo is applied before the
		// increment.
		return super.getCritical() + (getRuneFactor(PetType.ePetParam.critical) - 1);
	}

	@Override
	public int getDurability()
	{
		return (int) (super.getDurability() * getRuneFactor(PetType.ePetParam.durability));
	}

	@Override
	public float getPDef()
	{
		return super.getPDef() + (getRuneFactor(PetType.ePetParam.pdef) - 1);
	}

	@Override
	public int getMight()
	{
		return (int) (super.getMight() * getRuneFactor(PetType.ePetParam.might));
	}

	@Override
	public float getMDef()
	{
		return super.getMDef() + (getRuneFactor(PetType.ePetParam.mdef) - 1);
	}

	@Override
	public float getSpeed()
	{
		return super.getSpeed() + (getRuneFactor(PetType.ePetParam.speed) - 1);
	}

	@Override
	public float getCriticalBonus()
	{
		return getRuneFactor(PetType.ePetParam.critical) - 1;
	}

	/**
	 * For example, base durability 1000 with a factor of 1.2 gives getDurability 1200 and a bonus
	 * of 200.
	 */
	@Override
	public int getDurabilityBonus()
	{
		return (int) (super.getDurability() * (getRuneFactor(PetType.ePetParam.durability) - 1));
	}

	@Override
	public float getPDefBonus()
	{
		return getRuneFactor(PetType.ePetParam.pdef) - 1;
	}

	@Override
	public int getMightBonus()
	{
		return (int) (super.getMight() * (getRuneFactor(PetType.ePetParam.might) - 1));
	}

	@Override
	public float getMDefBonus()
	{
		return getRuneFactor(PetType.ePetParam.mdef) - 1;
	}

	@Override
	public float getSpeedBonus()
	{
		return getRuneFactor(PetType.ePetParam.speed) - 1;
	}

	/**
	 * Each matching rune adds its value divided by the running factor, so stacked runes give
	 * diminishing returns. Two 0.2 runes give 1.2, then 1.2 + 0.2 / 1.2 ≈ 1.367. With no matching
	 * rune the factor stays 1.
	 */
	private float getRuneFactor(PetType.ePetParam param)
	{
		float factor = 1;
		RuneDescriptor[] runes = this.runes;
		if (runes != null)
			for (int i = 0; i < this.runes.length; i++)
			{
				RuneDescriptor rune = this.runes[i];
				if (rune != null && rune.parameter.equals(param.name()))
					factor += rune.value / factor;
			}
		return factor;
	}
}
