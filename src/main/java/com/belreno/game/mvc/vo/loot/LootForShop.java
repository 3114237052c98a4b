/*
 * Holds one shop offer parsed from JSON. create sets the owning shopId first, then setData fills
 * the remaining fields and picks the currency icon from valuta.
 */
package com.belreno.game.mvc.vo.loot;

import com.badlogic.gdx.utils.JsonValue;

public class LootForShop {
    public static final int VALUTA_GOLD = 0;
    public static final int VALUTA_CRYSTAL = 1;

    public int shopId;
    public int id;
    public int count;
    public int valuta;
    public int price;
    public String lootId;
    public String valuteIcon;
    public boolean isPurchased;

    public static LootForShop create(int shopId, JsonValue data) {
        LootForShop instance = new LootForShop();
        instance.shopId = shopId;
        instance.setData(data);
        return instance;
    }

    protected LootForShop() {
    }

    protected void setData(JsonValue data) {
        id = data.getInt("id");
        lootId = data.getString("loot_id");
        // count and is_purchased are optional with defaults; id, loot_id, valuta and price have
        // none.
        count = data.getInt("count", 0);
        valuta = data.getInt("valuta");
        price = data.getInt("price");
        isPurchased = data.getBoolean("is_purchased", false);

        // Only VALUTA_CRYSTAL gets the crystal icon; VALUTA_GOLD and any other number fall through
        // to the coin icon.
        switch (valuta) {
            case VALUTA_CRYSTAL:
                valuteIcon = "icon_jevel";
                break;
            default:
                valuteIcon = "icon_coin";
        }
    }
}
