/*
 * Immutable definition of a building kind read from JSON: display data, build, upgrade and repair
 * costs, production and storage limits, durability and pet capacity. Every field except kind is
 * read without a default, so a missing key makes the JsonValue getter throw and construction
 * fails.
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.utils.JsonValue;

public class BuildingType {
	/**
	 * Category of a building; the constructor maps the "kind" string onto these names exactly.
	 */
	public static enum Kind {
		other,
		adm,
		res,
		tower
	}
	
	public static final String TOWNHALL = "townhall";
	public static final String SAWMILL = "sawmill";
	public static final String QUARRY = "quarry";
	public static final String HOME_GROUND = "home_ground";
	public static final String HOME_WATER = "home_water";
	public static final String HOME_AIR = "home_air";
	public static final String HOME_FIRE = "home_fire";
	public static final String HOME_METAL = "home_metal";
	
	public final String id, name, desc, icon;
	public final Kind kind;
	
	public final int costCrystal, costGold, costWood, costStone;
	public final int upgradeCostCrystal, upgradeCostGold, upgradeCostWood, upgradeCostStone;
	public final int repairCostCrystal, repairCostGold, repairCostWood, repairCostStone;
	
	public final int maxLevel, maxStone, maxWood, produceStone, produceWood;
	public final String family;
	
	public final int maxDurability;
	public final int maxPetCount;

	public BuildingType(JsonValue json) {
		id = json.getString("id");
		// A missing "kind" falls back to other, but any string that is not exactly one of the enum
		// names makes valueOf throw IllegalArgumentException.
		kind = Kind.valueOf(json.getString("kind", "other"));
		name = json.getString("name");
		desc = json.getString("description");
		icon = json.getString("icon");
		costGold = json.getInt("cost_gold");
		costCrystal = json.getInt("cost_crystal");
		costWood = json.getInt("cost_wood");
		costStone = json.getInt("cost_stone");
		
		upgradeCostCrystal = json.getInt("upgrade_cost_crystal");
		upgradeCostGold = json.getInt("upgrade_cost_gold");
		upgradeCostWood = json.getInt("upgrade_cost_wood");
		upgradeCostStone = json.getInt("upgrade_cost_stone");
		
		repairCostCrystal = json.getInt("repair_cost_crystal");
		repairCostGold = json.getInt("repair_cost_gold");
		repairCostWood = json.getInt("repair_cost_wood");
		repairCostStone = json.getInt("repair_cost_stone");
		
		// Unlike in BuildingPlayer, these limits have no defaults and must be present.
		maxLevel = json.getInt("max_level");
		maxStone = json.getInt("max_stone");
		maxWood = json.getInt("max_wood");
		produceStone = json.getInt("produce_stone");
		produceWood = json.getInt("produce_wood");
		family = json.getString("family");
		
		maxDurability = json.getInt("max_durability");
		maxPetCount = json.getInt("max_pet_count");
	}
}
