/*
 * Records which rune sits in which slot of which pet, read from JSON with no defaults for pet_id,
 * rune_id or slot.
 */
package com.belreno.game.mvc.vo.loot;

import com.badlogic.gdx.utils.JsonValue;

public class RuneInfoPet {
    public final long petId;
    public final String runeId;
    public int slot;

    public RuneInfoPet(JsonValue info) {
        petId = info.getLong("pet_id");
        runeId = info.getString("rune_id");
        slot = info.getInt("slot");
    }
}
