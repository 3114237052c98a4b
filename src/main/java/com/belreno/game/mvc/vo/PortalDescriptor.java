/*
 * Holds a portal id and location from JSON; distance is not read here and stays 0 until it is set.
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.map.util.GeoLocation;

public class PortalDescriptor {
	public int portalId;
	public GeoLocation location;
	public float distance;

	public PortalDescriptor(JsonValue data) {
		portalId = data.getInt("portal_id");
		location = new GeoLocation(data.get("location"));
	}
}
