/*
 * Boss version of a pet record that adds map location, attack cost and last-winner details from
 * JSON. It reports the server's hp instead of a derived value and fixes both defences at 0.95.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.map.util.GeoLocation;

public class PetInfoBoss extends PetInfo
{
	public int hp;
	public int attackCost = 0;
	public GeoLocation location;
	public float distanceKm;
	public String winnerName;
	public int winnerAvatar;

	public PetInfoBoss(PetFactory factory, JsonValue json)
	{
		super(factory, json);
		// A missing location gives an empty GeoLocation and a missing distance gives 0. The winner
		// fields default to null and 0.
		location = json.has("location") ? new GeoLocation(json.get("location")) : new GeoLocation();
		distanceKm = json.getFloat("distance", 0);
		hp = json.getInt("hp");
		attackCost = json.getInt("attack_cost");
		winnerName = json.getString("winner_name", null);
		winnerAvatar = json.getInt("winner_avatar", 0);
	}

	/* overrides */
	@Override
	public int getHp()
	{
		return hp;
	}

	@Override
	public boolean isPlayerPet()
	{
		return false;
	}

	@Override
	public float getMDef()
	{
		return 0.95f;
	}

	@Override
	public float getPDef()
	{
		return 0.95f;
	}
}
