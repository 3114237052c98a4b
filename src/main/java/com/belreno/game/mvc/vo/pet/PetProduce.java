/*
 * Holds one production entry parsed from JSON and counts its timer down locally from the moment
 * setData ran.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.belreno.game.mvc.vo.Recipe;

public class PetProduce
{
	public int id;
	public int petId;
	public int level;
	public int count;
	public int price;
	public int totalCount;
	public int readyCount;
	public int boostPrice;

	private long initTime;
	private int timeLeft;
	public boolean timeLocked;

	public Recipe recipe;

	public static PetProduce create(JsonValue v)
	{
		PetProduce pp = new PetProduce();
		pp.setData(v);
		return pp;
	}

	/**
	 * Whole elapsed seconds since parsing are subtracted from the parsed value: time_left 120 read
	 * 45.5 s ago gives 75, and the result goes below zero once the time has passed.
	 */
	public int getTimeLeft()
	{
		int elapsed = (int)(TimeUtils.millis() - initTime);
		return timeLeft - elapsed / 1000;
	}

	protected PetProduce()
	{
	}

	protected void setData(JsonValue v)
	{
		id = v.getInt("id", -1);
		petId = v.getInt("pet_id");
		level = v.getInt("level");
		count = v.getInt("count", 1);
		price = v.getInt("price", 0);
		timeLocked = v.getBoolean("time_lock", true);
		timeLeft = v.getInt("time_left", 0);
		totalCount = v.getInt("total_count", 1);
		readyCount = v.getInt("ready_count", 0);
		boostPrice = v.getInt("boost_price", 1);

		recipe = Recipe.create(v.get("recipe"));

		// Stamped last, as the reference point for getTimeLeft.
		initTime = TimeUtils.millis();
	}
}
