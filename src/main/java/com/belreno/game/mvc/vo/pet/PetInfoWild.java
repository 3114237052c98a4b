/*
 * A wild pet on the map. It is either built from JSON with portal, location and distance, or
 * created virtually through createVirtual with a zero portal, an empty location and isVirtual set.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.map.util.GeoLocation;

public class PetInfoWild extends PetInfo
{
	public final long portal_id;
	public final GeoLocation location;
	public final float distanceKm;
	public final boolean isVirtual;
	public boolean skipped = false;

	public PetInfoWild(PetFactory factory, JsonValue json)
	{
		super(factory, json);
		// Read as an int, 0 when absent, and widened to long.
		portal_id = json.getInt("portal_id", 0);
		location = json.has("location") ? new GeoLocation(json.get("location")) : new GeoLocation();
		distanceKm = json.getFloat("distance", 0);
		isVirtual = false;
	}

	public PetInfoWild(long pet_id, PetType petType)
	{
		super(pet_id, petType);
		portal_id = 0;
		location = new GeoLocation();
		distanceKm = 0;
		isVirtual = true;
	}

	public static PetInfoWild createVirtual(long petId, PetType petType)
	{
		return new PetInfoWild(petId, petType);
	}

	/* overrides */
	@Override
	public boolean isPlayerPet()
	{
		return false;
	}
}
