/*
 * Holds one reward parsed from JSON: a type code, flat xp, gold, crystal and rating amounts, and
 * counts per rune descriptor and per loot id. Rune ids are resolved through the GameProxy from
 * GameFacade, which must be registered before parsing.
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.vo.loot.RuneDescriptor;

import java.util.HashMap;

public class Award {
	public static final int TYPE_LIST = 0;
	public static final int TYPE_CHEST_IRON = 1;
	public static final int TYPE_CHEST_BRONZE = 2;
	public static final int TYPE_CHEST_SILVER = 3;
	public static final int TYPE_CHEST_GOLDEN = 4;
	public static final int TYPE_CHEST_IRIDIUM = 5;
	
	public final int type;
	
	public int xp;
	public int gold;
	public int crystal;
	public int rating;
	
	public HashMap<RuneDescriptor, Integer> runes = new HashMap<RuneDescriptor, Integer>();
	public HashMap<String, Integer> loot = new HashMap<String, Integer>();
	
	public Award(JsonValue aw) {
		// Only "type" has no default; the amounts default to 0, and xp is read from the "exp" key.
		type = aw.getInt("type");
		xp = aw.getInt("exp", 0);
		gold = aw.getInt("gold", 0);
		crystal = aw.getInt("crystal", 0);
		rating = aw.getInt("rating", 0);
		
		parseRunes(aw.get("runes"));
		parseLoot(aw.get("loot"));
	}

	/**
	 * Builds a list award with a single loot entry; all amounts stay 0.
	 */
	public Award(String id, int count) {
		type = TYPE_LIST;
		loot.put(id, count);
	}

	/**
	 * True only for the five chest codes 1 to 5; list awards (0) and unknown codes give false.
	 */
	public boolean isChest() {
		switch(type) {
		case TYPE_CHEST_IRON:
		case TYPE_CHEST_BRONZE:
		case TYPE_CHEST_SILVER:
		case TYPE_CHEST_GOLDEN:
		case TYPE_CHEST_IRIDIUM:
			return true;
		default:
			return false;
		}
	}
	
	//----------------------------------------
	// private
	//----------------------------------------
	
	private void parseRunes(JsonValue rn) {
		if (rn == null) return;
		
		GameProxy gameProxy = (GameProxy) GameFacade.getInstance().retrieveProxy("GameProxy");

		// Counts repeats: ids a, a, b give 2 for a's descriptor and 1 for b's; ids with no
		// descriptor are skipped.
		for (JsonValue r = rn.child; r != null; r = r.next) {
			RuneDescriptor d = gameProxy.getRuneDescriptor(r.asString());
			
			if (d != null) {
				if (!runes.containsKey(d)) {
					runes.put(d, 0);
				}
				
				runes.put(d, runes.get(d) + 1);
			}
		}
	}
	
	private void parseLoot(JsonValue ls) {
		if (ls == null) return;
		
		for (JsonValue l = ls.child; l != null; l = l.next) {
			// A repeated name keeps the last count.
			loot.put(l.name, l.asInt());
		}
	}
	
}
