/*
 * Recipe parsed from JSON through create(): the produced loot id and count, plus a map from
 * component id to required amount.
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

public class Recipe {
	public String id; // Recipe id
	public String lootId; // Resulting item id
	public int count; // Resulting item count
	public final HashMap<String, Integer> components = new HashMap<>();
	public int componentsCount;

	protected Recipe() {
		// Use static create() to create a new instance.
	}

	public static Recipe create(JsonValue json) {
		Recipe n = new Recipe();
		n.setData(json);
		return n;
	}

	public boolean hasComponents() {
		return componentsCount > 0;
	}

	protected void setData(JsonValue json) {
		id = json.getString("id");
		lootId = json.getString("loot_id");
		count = json.getInt("count");
		setComponents(json.get("components"));
	}

	private void setComponents(JsonValue data) {
		// Cleared first so setData can refill an existing recipe; null components leave an empty
		// map and hasComponents false.
		components.clear();
		componentsCount = 0;

		if (data == null) {
			return;
		}

		for (JsonValue component = data.child; component != null; component = component.next) {
			components.put(component.name, component.asInt());
			// Counts JSON entries, so a repeated name raises the count while the map keeps one
			// key.
			componentsCount++;
		}
	}
}
