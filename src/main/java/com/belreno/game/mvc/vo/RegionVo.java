/*
 * One map region read from JSON: a bounding box with a center location, grid indices, owner and an
 * optional building. create() parses a new region. assign() copies another region into this one,
 * reusing the existing location object, so the target must already have been set up by create().
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.map.util.GeoLocation;

public class RegionVo {
	public static final int TYPE_WOOD = 0;
	public static final int TYPE_STONE = 1;
	
	public String name;
	public int type; // 0:wood, 1:stone
	
	private double left, bottom, right, top;
	
	public GeoLocation location;
	
	public int latN, lngN;
	public double latSize, lngSize;
	
	public String ownerId;
	public String ownerName;
	
	public String buildingType;
	public BuildingPlayer building;

	public static RegionVo create(JsonValue json) {
		RegionVo n = new RegionVo();
		n.setData(json);
		return n;
	}

	/**
	 * Key built from grid indices, e.g. latN 3 and lngN 7 give "3:7".
	 */
	public String getHash() {
		return latN + ":" + lngN;
	}

	public boolean isWood() {
		return type == TYPE_WOOD;
	}

	public void assign(RegionVo region) {
		this.name = region.name;
		this.type = region.type;
		this.left = region.left;
		this.bottom = region.bottom;
		this.right = region.right;
		this.top = region.top;
		this.latN = region.latN;
		this.lngN = region.lngN;
		// Recomputed from the just-copied bounds, so it matches the source.
		this.latSize = Math.abs(right - left);
		this.lngSize = Math.abs(top - bottom);
		this.location.set(region.location);
		this.ownerId = region.ownerId;
		this.ownerName = region.ownerName;
		this.buildingType = region.buildingType;
		// The building object is shared by reference, not copied.
		this.building = region.building;
	}

	protected RegionVo() {
		// use static create()
	}

	protected void setData(JsonValue json) {
		name = json.getString("name");
		type = json.getInt("type");
		left = json.getDouble("l");
		bottom = json.getDouble("b");
		right = json.getDouble("r");
		top = json.getDouble("t");
		// Center of the box: l=10, r=12, b=50, t=51 give (50.5, 11); latSize is |r - l| = 2 and
		// lngSize is |t - b| = 1.
		location = new GeoLocation((bottom + top) / 2, (left + right) / 2, 0);
		latN = json.getInt("lat_n");
		lngN = json.getInt("lng_n");
		latSize = Math.abs(right - left);
		lngSize = Math.abs(top - bottom);
		
		ownerId = json.getString("owner_id", null);
		ownerName = json.getString("owner_name", "[deleted]");
		buildingType = json.getString("building_id", null);
		
		parseBuilding(json.get("building"));
	}
	
	private void parseBuilding(JsonValue bVal) {
		building = null;
		if (bVal != null) building = new BuildingPlayer(bVal);
	}
}
