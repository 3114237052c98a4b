/*
 * Describes draft loot. The base constructor calls the overridden parseExtData, which reads a
 * recipe and a cost (0 when absent). Fixed "recipe" keys replace the default background and
 * selector.
 */
package com.belreno.game.mvc.vo.loot;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.Recipe;

public class DraftDescriptor extends LootDescriptor {
    public int cost;
    public Recipe recipe;

    protected DraftDescriptor(JsonValue info) {
        super(info);
    }

    @Override
    protected void parseExtData(JsonValue info) {
        super.parseExtData(info);
        recipe = Recipe.create(info.get("recipe"));
        cost = info.getInt("cost", 0);
    }

    @Override
    protected String calcBg() {
        return "recipe";
    }

    @Override
    protected String calcSelector() {
        return "recipe";
    }
}
