/*
 * Immutable market lot parsed from JSON, with its total price precomputed and identity defined by
 * id alone.
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.utils.JsonValue;

public class LotVo {
	public static final int VALUTA_GOLD = 0;
	public static final int VALUTA_CRYSTAL = 1;
	
	public final long id;
	public final String playerId;
	public final int timeLeft;
	public final int duration;
	public final String lootId;
	/**
	 * 0 means gold and 1 crystal; isForGold only checks for 0.
	 */
	public final int valuta;
	public final int price;
	public final int count;
	public final int totalPrice;
	public final boolean isOwned;

	public LotVo(JsonValue obj) {
		id = obj.getLong("id");
		playerId = obj.getString("player_id");
		timeLeft = obj.getInt("time_left");
		duration = obj.getInt("duration");
		lootId = obj.getString("loot_id");
		valuta = obj.getInt("valuta");
		price = obj.getInt("price");
		count = obj.getInt("count");
		// Price per unit times count, e.g. 15 * 4 = 60.
		totalPrice = price * count;
		isOwned = obj.getBoolean("is_owned", false);
	}
	
	public boolean isForGold() {
		return valuta == VALUTA_GOLD;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof LotVo) {
			return ((LotVo)o).id == id;
		}
		return false;
	}
}
