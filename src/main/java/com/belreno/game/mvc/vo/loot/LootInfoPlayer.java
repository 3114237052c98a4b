/*
 * Records how much of one loot id a player has, built from JSON or by the wood and stone helpers.
 * order decides where the entry lands when sorted with COMPARATOR.
 */
package com.belreno.game.mvc.vo.loot;

import com.badlogic.gdx.utils.JsonValue;

import java.util.Comparator;

public class LootInfoPlayer {
    public String lootId;
    public int count;
    protected int order = 0;

    public static final Comparator<LootInfoPlayer> COMPARATOR = new Comparator<LootInfoPlayer>() {
        @Override
        public int compare(LootInfoPlayer o1, LootInfoPlayer o2) {
            return Integer.compare(o1.order, o2.order);
        }
    };

    protected LootInfoPlayer() {
    }

    public static LootInfoPlayer wood(int count) {
        LootInfoPlayer loot = new LootInfoPlayer();
        loot.lootId = LootDescriptor.ID_WOOD;
        loot.count = count;
        // Wood and stone get orders just below Integer.MAX_VALUE, so COMPARATOR puts them after
        // JSON entries, wood before stone, unless an id's hash is that large.
        loot.order = Integer.MAX_VALUE - 2;
        return loot;
    }

    public static LootInfoPlayer stone(int count) {
        LootInfoPlayer loot = new LootInfoPlayer();
        loot.lootId = LootDescriptor.ID_STONE;
        loot.count = count;
        loot.order = Integer.MAX_VALUE - 1;
        return loot;
    }

    public static LootInfoPlayer create(JsonValue info) {
        LootInfoPlayer loot = new LootInfoPlayer();
        loot.setData(info);
        return loot;
    }

    protected void setData(JsonValue info) {
        lootId = info.getString("loot_id");
        count = info.getInt("count", 0);
        // Ordering by hashCode gives each id a fixed position that does not change between runs,
        // but it is not alphabetical.
        order = lootId.hashCode();
    }
}
