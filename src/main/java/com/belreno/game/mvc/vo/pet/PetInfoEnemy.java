/*
 * Opponent pet that reuses the player-pet stat rules, rune factors included, but reports that it
 * is not the player's pet.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.utils.JsonValue;

public class PetInfoEnemy extends PetInfoPlayer
{
	public PetInfoEnemy(long pet_id, PetType petType)
	{
		super(pet_id, petType);
	}

	public PetInfoEnemy(PetFactory factory, JsonValue json)
	{
		super(factory, json);
	}

	/* overrides */
	@Override
	public boolean isPlayerPet()
	{
		return false;
	}
}
