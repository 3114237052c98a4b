/*
 * Reads at most one habitat condition from three JSON keys and tests strings against it by
 * case-insensitive substring match.
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.utils.JsonValue;

public class HabitatDescriptor {
	public static final String HABITAT_NONE = "none";
	public static final String HABITAT_LOCATION = "location";
	public static final String HABITAT_TIME = "time";
	public static final String HABITAT_WEATHER = "weather";
	
	private String type = HABITAT_NONE;
	private String condition = "";
	
	/**
	 * Keys are checked weather, location, time, so a later non-empty key overrides an earlier one:
	 * time wins over location, and location wins over weather.
	 */
	public HabitatDescriptor(JsonValue json) {
		String hab;
		
		hab = json.getString("habitatWeather", null);
		if (hab != null && hab.length() > 0) {
			type = HABITAT_WEATHER;
			condition = hab;
		}

		hab = json.getString("habitatLocation", null);
		if (hab != null && hab.length() > 0) {
			type = HABITAT_LOCATION;
			condition = hab;
		}

		hab = json.getString("habitatTime", null);
		if (hab != null && hab.length() > 0) {
			type = HABITAT_TIME;
			condition = hab;
		}

		condition = condition.toUpperCase();
	}
	
	public String getType() {
		return type;
	}

	/**
	 * Overloads rather than overrides Object.equals. With no condition it is false; otherwise a
	 * condition of RAIN matches "heavy rain".
	 */
	public boolean equals(String value) {
		if (type.equals(HABITAT_NONE)) {
			return false;
		}
		
		return value != null && value.length() > 0 && value.toUpperCase().contains(condition);
	}
}
