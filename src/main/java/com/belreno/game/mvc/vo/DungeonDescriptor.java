/*
 * Parses a dungeon from JSON into a descriptor plus an ordered list of parts, each with its own
 * slot, award, completion state and pets. The descriptor constructor builds every DungeonPart,
 * passing itself so each part keeps a back reference and the dungeon id, and tallies completed
 * parts as it goes. Pet and rune lookups go through the GameProxy registered with GameFacade.
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.vo.pet.PetFactory;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.map.util.GeoLocation;
import com.drataro.utils.Trace;

public class DungeonDescriptor {
	
	/**
	 * Each type carries an icon resource name and an arena place name.
	 */
	public enum DungeonType {
		simple("map_dungeons", "arena_dung"),
		mushroom("map_amanita", "arena_mushroom");
		
		public final String iconRes;
		public final String place;
		
		DungeonType(String iconRes, String place) {
			this.iconRes = iconRes;
			this.place = place;
		}
	}
	
	public static class DungeonPart {
		public Array<PetInfoDungeon> pets = new Array<>();
		public DungeonDescriptor dungeon;
		public long dungeonId;
		public int slot;
		public Award award;

		public boolean completed;
		public String playerNick;
		public int stars;
		
		/**
		 * Private, so parts are only created by the enclosing descriptor; "award" is required
		 * because Award reads "type" without a default.
		 */
		private DungeonPart(DungeonDescriptor dun, JsonValue json) {
			dungeon = dun;
			dungeonId = dun.id;
			slot = json.getInt("slot");
			award = new Award(json.get("award"));
			completed = json.getBoolean("completed", false);
			playerNick = json.getString("player_nick", null);
			stars = json.getInt("stars", 0);

			JsonValue pets = json.get("pets");
			if(pets != null) {
				GameProxy gp = (GameProxy)GameFacade.getInstance().retrieveProxy("GameProxy");
				for(JsonValue p = pets.child; p != null; p=p.next) {
					PetInfoDungeon part = new PetInfoDungeon(gp.petFactory, p);
					this.pets.add(part);
				}
			}
		}
	}
	
	/**
	 * Pet read from dungeon data; isPlayerPet returns false, so these pets never count as the
	 * player's own.
	 */
	public static class PetInfoDungeon extends PetInfo {
		public PetInfoDungeon(PetFactory petFactory, JsonValue object) {
			super(petFactory, object);
		}

		@Override
		public boolean isPlayerPet() {
			return false;
		}
	}
	
	public long id;
	public Array<DungeonPart> parts = new Array<>();
	public int completedCount = 0;
	public int costCrystals = 0;
	public DungeonType type;
	public int level;
	public Award award;
	public int timeLeft;
	public GeoLocation location;

	public DungeonDescriptor(JsonValue data) {
		id = data.getLong("id");

		// A missing "type" defaults to simple; an unknown name makes valueOf throw, which is
		// logged and also falls back to simple.
		try {
			type = DungeonType.valueOf(data.getString("type", DungeonType.simple.name()));
		} catch (Exception ex) {
			Trace.error(this, "Unknown dungeon type! " + data.getString("type"));
			type = DungeonType.simple;
		}
		
		level = data.getInt("level");
		award = new Award(data.get("award"));
		timeLeft = data.getInt("timeleft");
		location = new GeoLocation(data.get("location"));
		costCrystals = data.getInt("cost_crystals", 0);
		
		completedCount = 0;
		// parts must be present. completedCount ends equal to the number of parts with completed
		// true, e.g. 2 of 3.
		JsonValue parts = data.get("parts");
		for(JsonValue p = parts.child; p != null; p=p.next) {
			DungeonPart part = new DungeonPart(this, p);
			completedCount += part.completed ? 1 : 0;
			this.parts.add(part);
		}
	}
}
