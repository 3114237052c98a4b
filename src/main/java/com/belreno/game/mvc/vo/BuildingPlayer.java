/*
 * Mutable state of one player-owned building parsed from JSON: owner, level, stored and produced
 * stone and wood, upgrade and repair costs, durability and an optional pet. Unlike BuildingType,
 * most numeric keys have defaults, and setData can be called again on an existing object to
 * refresh it from newer JSON.
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.vo.pet.PetFactory;
import com.belreno.game.mvc.vo.pet.PetInfoEnemy;

public class BuildingPlayer {
	public int    id;
	public String type;
	public int    level;
	public String ownerId;
	
	public int maxStone;
	public int maxWood;
	public int countStone;
	public int countWood;
	public int produceStone;
	public int produceWood;
	public int producePeriod;
	public int produceTimeLeft;
	
	public int upgradeCostCrystal;
	public int upgradeCostGold;
	public int upgradeCostStone;
	public int upgradeCostWood;
	
	public int repairCostCrystal;
	public int repairCostGold;
	public int repairCostStone;
	public int repairCostWood;
	
	public int maxDurability;
	public int durability;
	
	public PetInfoEnemy pet;
	
	
	public BuildingPlayer(JsonValue val) {
		setData(val);
	}
	
	public void setData(JsonValue val) {
		// id, type and owner_id have no defaults and must be present.
		id = val.getInt("id");
		type = val.getString("type");
		level = val.getInt("level", 1);
		ownerId = val.getString("owner_id");
		
		maxStone = val.getInt("max_stone", 0);
		maxWood = val.getInt("max_wood", 0);
		countStone = val.getInt("count_stone", 0);
		countWood = val.getInt("count_wood", 0);
		produceStone = val.getInt("produce_stone", 0);
		produceWood = val.getInt("produce_wood", 0);
		// Defaults to 86400 (24 * 3600). It is read before produce_time_left because that key
		// defaults to this value, so a building with neither key starts a full period.
		producePeriod = val.getInt("produce_period", 24 * 3600);
		produceTimeLeft = val.getInt("produce_time_left", producePeriod);
		
		upgradeCostCrystal = val.getInt("upgrade_cost_crystal", 0);
		upgradeCostGold = val.getInt("upgrade_cost_gold", 0);
		upgradeCostWood = val.getInt("upgrade_cost_wood", 0);
		upgradeCostStone = val.getInt("upgrade_cost_stone", 0);
		
		repairCostCrystal = val.getInt("repair_cost_crystal", 0);
		repairCostGold = val.getInt("repair_cost_gold", 0);
		repairCostWood = val.getInt("repair_cost_wood", 0);
		repairCostStone = val.getInt("repair_cost_stone", 0);
		
		maxDurability = val.getInt("max_durability", 0);
		durability = val.getInt("durability", 0);
		
		// Needs the GameProxy registered with GameFacade for its pet factory.
		GameProxy gameProxy = (GameProxy) GameFacade.getInstance().retrieveProxy("GameProxy");
		parsePet(gameProxy.petFactory, val.get("pet"));
	}
	
	private void parsePet(PetFactory pFactory, JsonValue pVal) {
		// Cleared first, so refreshing with JSON that has no pet drops the previous pet instead of
		// keeping it.
		pet = null;
		if (pVal != null) pet = new PetInfoEnemy(pFactory, pVal);
	}
}
