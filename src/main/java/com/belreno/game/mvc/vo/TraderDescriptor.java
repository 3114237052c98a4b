/*
 * Trader on the map parsed from JSON through create(), with a shop id, location, distance and an
 * optional icon.
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.map.util.GeoLocation;

public class TraderDescriptor {
	public long id;
	public int shopId;
	public GeoLocation location;
	public float distance;
	public String icon;

	public static TraderDescriptor create(JsonValue json) {
		TraderDescriptor n = new TraderDescriptor();
		n.setData(json);
		return n;
	}

	protected TraderDescriptor() {
		// use static create()
	}

	protected void setData(JsonValue json) {
		id = json.getLong("id");
		shopId = json.getInt("shop_id");
		// icon may be absent and is then null; distance, unlike in PortalDescriptor, comes from
		// the JSON.
		icon = json.getString("icon", null);
		location = new GeoLocation(json.get("location"));
		distance = json.getFloat("distance");
	}
}
