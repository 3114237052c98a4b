/*
 * Checks the client's own pet rules without a device: stats by level and stars, rune stacking, and
 * which produce recipe a card may collect. Each pet is built from a fixed pet type parsed from
 * JSON text. Its produce list comes from entries that produce writes. libGDX's JsonReader accepts
 * the unquoted keys and values used here.
 */
package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.RuneDescriptor;
import com.belreno.game.mvc.vo.pet.PetType;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;

import org.junit.Test;

/** The client's own pet rules, on the VOs the server's JSON makes: stat, star and rune maths, what a card collects. */
public class PetRulesTest {
    /**
     * Base stats: might 10, durability 200, critical 10. Per level, might grows by 2 and
     * durability by 20. The tests below trace these numbers.
     */
    private static final String TYPE = "{type_id: 1, pet_family: fire, pet_role: dd, alias: ember, name: Ember, description: \"\", dir: \"pets/ember/\","
            + " habitatDescription: \"\", might: 10, durability: 200, speed: 100, critical: 10, pDef: 10, mDef: 5, mightIncrease: 2,"
            + " durabilityIncrease: 20, speedIncrease: 0, criticalIncrease: 0, pDefIncrease: 0, mDefIncrease: 0, init_vertical_rotation: 0,"
            + " init_scale: 1, default_skill: {}, skills: [{name: a, description: \"\", effects: {dmg: {hp: \"100\"}}}]}";

    private static String produce(int id, int level, int price, boolean locked, String components) {
        // Each entry has a pet id of 7 and a recipe that yields one exp_small. The components key
        // is added only when components is not null.
        return "{id: " + id + ", pet_id: 7, level: " + level + ", price: " + price + ", time_lock: " + locked
                + ", recipe: {id: r" + id + ", loot_id: exp_small, count: 1" + (components == null ? "" : ", components: " + components) + "}}";
    }

    private static PetInfoPlayer pet(int level, int stars, String... produce) {
        // Each call parses a fresh PetType, so no two pets share state.
        PetInfoPlayer p = new PetInfoPlayer(7, new PetType(new JsonReader().parse(TYPE)));
        p.level = level;
        p.stars = stars;
        // The produce strings are joined into one JSON array. An empty list gives [].
        p.updateProduces(new JsonReader().parse("[" + String.join(",", produce) + "]"));
        return p;
    }

    @Test
    public void statsGrowTenPercentAStarAndByTheIncreaseEachLevel() {
        assertEquals(200, pet(1, 0).getDurability());
        assertEquals(14, pet(3, 0).getMight());            // 10 + 2 * 2
        assertEquals(330, pet(2, 5).getDurability());       // (200 + 20) * 1.5
        // Critical 10 reads as a fraction, 0.10, and one star adds 10%, giving 0.11.
        assertEquals(0.11f, pet(1, 1).getCritical(), 1e-6);
        // Per these two asserts, a pet with at least one star counts as owned and one with none
        // does not.
        assertTrue(pet(1, 1).isOwned());
        assertFalse(pet(1, 0).isOwned());
    }

    @Test
    public void runesOfAParameterStackWithLessEachTime() {
        JsonValue rune = new JsonReader().parse("{id: r, type: rune, name: R, level: 2, parameter: might, value: 20}");
        RuneDescriptor d = (RuneDescriptor) LootDescriptor.create(rune);
        // The rune's value 20 is read as a fraction, 0.2.
        assertEquals(0.2f, d.value, 1e-6);
        PetInfoPlayer p = pet(1, 0);
        p.runes[0] = d;
        assertEquals(12, p.getMight());                     // 10 * 1.2
        p.runes[3] = d;
        assertEquals(13, p.getMight());                     // 10 * (1.2 + 0.2 / 1.2)
        // The bonus is the rise over the base, 13 - 10 = 3.
        assertEquals(3, p.getMightBonus());
    }

    @Test
    public void onlyAFreeUnlockedRecipeWithoutComponentsWithinTheLevelIsCollectedFromTheCard() {
        String free = produce(1, 1, 0, false, null);
        // A free, unlocked recipe within the pet's level is collected from the card, and
        // getProducible returns its entry, id 1.
        assertEquals(1, pet(1, 1, free).getProducible().id);
        assertNull(pet(1, 0, free).getProducible());                                       // not owned
        assertNull(pet(1, 1, produce(1, 1, 0, true, null)).getProducible());               // time lock
        assertNull(pet(1, 1, produce(1, 1, 50, false, null)).getProducible());             // priced
        assertNull(pet(1, 1, produce(1, 2, 0, false, null)).getProducible());             // level
        PetInfoPlayer crafter = pet(3, 1, produce(2, 1, 0, false, "{exp_small: 1}"), free);
        // The first entry needs components, so getProducible skips it and returns the second, the
        // free recipe.
        assertSame(crafter.prods.get(1), crafter.getProducible());                         // components: not from the card
        // The crafter has a recipe with components, so it can craft. The pet with only the free
        // recipe can't.
        assertTrue(crafter.hasCraft());
        assertFalse(pet(1, 1, free).hasCraft());
        assertEquals(1, (int) crafter.prods.get(0).recipe.components.get("exp_small"));
    }
}
