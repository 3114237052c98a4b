/*
 * A wish entry parsed exactly like a shop offer. create repeats LootForShop.create so that the
 * result has the ShopWish type.
 */
package com.belreno.game.mvc.vo.loot;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Класс для хранения желаний
 */

public class ShopWish extends LootForShop{
    public static ShopWish create(int shopId, JsonValue data) {
        ShopWish instance = new ShopWish();
        instance.shopId = shopId;
        instance.setData(data);
        return instance;
    }

    protected ShopWish() {

    }
}
