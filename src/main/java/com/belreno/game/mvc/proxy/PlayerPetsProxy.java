/*
 * Holds the player's pets in an ordered Array and in a map by pet_id, plus a per-family count of
 * owned pets. updatePets merges a server pet list into these structures, recounts the families and
 * sends EV_CHANGED. After its first run it also sends EV_NEW_PET for pets that gain their first
 * star. The rune methods call ApiProxy and, on success, apply the returned "pet" object to the
 * given pet and then through updatePet. They send EV_CHANGED on both success and failure, so views
 * refresh either way.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.utils.Trace;

import java.util.HashMap;

import com.drataro.mvc.patterns.proxy.Proxy;

public class PlayerPetsProxy extends Proxy
{
	public static final String NAME       = "PlayerPetsProxy";
	public static final String EV_CHANGED = NAME + "Changed";
	public static final String EV_NEW_PET = NAME + "NewPet";

	/**
	 * pets keeps insertion order for find(), and map gives direct lookup by pet_id; updatePets
	 * adds each new pet to both so they stay in step.
	 */
	public final Array<PetInfoPlayer> pets = new Array<PetInfoPlayer>(32);
	public final HashMap<PetType.ePetFamily, Integer> petCounts = new HashMap<PetType.ePetFamily, Integer>();
	private HashMap<Long, PetInfoPlayer> map = new HashMap<Long, PetInfoPlayer>();
	/**
	 * Stays false until updatePets has completed once, which suppresses EV_NEW_PET during the
	 * initial load.
	 */
	private boolean init = false;
	
	public PlayerPetsProxy()
	{
		super(NAME);
	}

	/**
	 * Empties both collections together so iteration and id lookup stay consistent.
	 */
	public void clear()
	{
		pets.clear();
		map.clear();
	}
	@Override
	public void onRegister() {
		super.onRegister();
	}
	public void load() {
		PlayerProxy player = (PlayerProxy)this.facade.retrieveProxy("PlayerProxy");
		ApiProxy api = (ApiProxy)this.facade.retrieveProxy("ApiProxy");
		api.playerGetPets(new ApiProxy.ResponseListener() {
			@Override public void success(JsonValue val) {
			}
		}, player.id);
	}
	public void assignRune(final PetInfoPlayer petInfo, int orderNumber, String rune_id) {
		PlayerProxy player = (PlayerProxy)this.facade.retrieveProxy("PlayerProxy");
		ApiProxy api = (ApiProxy)this.facade.retrieveProxy("ApiProxy");
		api.runeAssign(new ApiProxy.ResponseListener() {
			@Override public void success(JsonValue val) {
				petInfo.update(val.get("pet"));
				updatePet(val.get("pet"));
			}
			@Override public void fail(JsonValue data) {
				sendNotification(EV_CHANGED);
			}
		}, player.id, petInfo.pet_id, orderNumber, rune_id);
	}
	public void unassignRune(final PetInfoPlayer petInfo, int orderNumber) {
		PlayerProxy player = (PlayerProxy)this.facade.retrieveProxy("PlayerProxy");
		ApiProxy api = (ApiProxy)this.facade.retrieveProxy("ApiProxy");
		api.runeUnAssign(new ApiProxy.ResponseListener() {
			@Override public void success(JsonValue val) {
				petInfo.update(val.get("pet"));
				updatePet(val.get("pet"));
			}
			@Override public void fail(JsonValue data) {
				sendNotification(EV_CHANGED);
			}
		}, player.id, petInfo.pet_id, orderNumber);
	}
	public void swapRunes(final PetInfoPlayer petInfo, int orderNumberA, int orderNumberB) {
		PlayerProxy player = (PlayerProxy)this.facade.retrieveProxy("PlayerProxy");
		ApiProxy api = (ApiProxy)this.facade.retrieveProxy("ApiProxy");
		api.runeSwap(new ApiProxy.ResponseListener() {
			@Override public void success(JsonValue val) {
				petInfo.update(val.get("pet"));
				updatePet(val.get("pet"));
			}
			@Override public void fail(JsonValue data) {
				sendNotification(EV_CHANGED);
			}
		}, player.id, petInfo.pet_id, orderNumberA, orderNumberB);
	}
	public PetInfoPlayer getPet(long pet_id)
	{
		return map.get(pet_id);
	}
	public PetInfoPlayer find(PetInfo pet)
	{
		return find(pet.pet_type_id);
	}
	/**
	 * A linear scan returns the first pet with that type id, or null if there is none; when
	 * several pets share a type, only the earliest added is found.
	 */
	public PetInfoPlayer find(int pet_type_id)
	{
		for (int i = 0; i < pets.size; ++i) {
			if (pets.get(i).pet_type_id == pet_type_id) {
				return pets.get(i);
			}
		}
		return null;
	}

	@Override
    public void onRemove() 
	{
		super.onRemove();
	}

	public void updatePets(JsonValue pets)
	{
		if (null == pets) {
			return;
		}
		PetInfoPlayer pi;
		GameProxy gameProxy = ((GameProxy)this.facade.retrieveProxy("GameProxy"));
		for (JsonValue p: pets) {
			pi = getPet(p.getLong("pet_id"));
			// new-pet notifications are sent only after the first load
			if (null != pi) {
				int prev_stars = pi.stars;
				pi.update(p);
				if (init && prev_stars < 1 && pi.stars > 0) {
					this.sendNotification(EV_NEW_PET, pi);
				}
			}else {
				pi = new PetInfoPlayer(gameProxy.petFactory, p);
				this.pets.add(pi);
				this.map.put(pi.pet_id, pi);
				// A pet unseen before is reported as new only if it already has a star and the
				// first load is done.
				if (init && pi.stars > 0) {
					this.sendNotification(EV_NEW_PET, pi);
				}
			}
		}
		// Counts are rebuilt from scratch: every family is reset to 0, then each owned pet adds
		// one. So two owned pets of one family give 2, and unowned pets are not counted.
		for (PetType.ePetFamily f: PetType.ePetFamily.values()) {
			this.petCounts.put(f, 0);
		}
		for (PetInfoPlayer owned: this.pets) {
			if (owned.isOwned()) {
				this.increasePetCount(owned.petType.family);
			}
		}
		this.sendNotification(EV_CHANGED);
		// Set only after the first full merge and its EV_CHANGED, so later calls can report new
		// pets.
		init = true;
	}
	private void updatePet(JsonValue pet)
	{
		long pet_id = pet.getLong("pet_id");
		PetInfoPlayer pi = getPet(pet_id);
		// An unknown id is logged, and EV_CHANGED is still sent.
		if (null == pi) {
			Trace.error(this, "updatePet: wrong pet id! " + pet_id);
		}else {
			pi.update(pet);
		}
		this.sendNotification(EV_CHANGED);
	}

	private void increasePetCount(PetType.ePetFamily family)
	{
		// Families missing from the map are set to 0 first, so unboxing in the increment never
		// meets null.
		if (!this.petCounts.containsKey(family)) {
			this.petCounts.put(family, 0);
		}
		int n = this.petCounts.get(family) + 1;
		this.petCounts.put(family, n);
	}
}
