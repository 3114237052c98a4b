/*
 * Describes pet equipment loot. parseExtData turns each child of the optional "effects" object
 * into a skill effect, passing the child's key as the effect name to the SkillEffects factory.
 */
package com.belreno.game.mvc.vo.loot;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.skill.AbstractSkillEffect;
import com.belreno.game.mvc.vo.pet.skill.SkillEffects;

/**
 * Класс используется для хранения экипировки питомцев
 */

public class PetEquipDescriptor extends LootDescriptor {
    public Array<AbstractSkillEffect> effects;

    protected PetEquipDescriptor(JsonValue info) {
        super(info);
    }

    @Override
    protected void parseExtData(JsonValue info) {
        super.parseExtData(info);

        // effects must stay without a field initializer: subclass initializers run after the base
        // constructor returns and would replace the list built here.
        effects = new Array<AbstractSkillEffect>(4);
        SkillEffects factory = SkillEffects.getInstance();
        JsonValue jEffects = info.get("effects");

        if (jEffects != null) {
            for (JsonValue e = jEffects.child; e != null; e = e.next) {
                AbstractSkillEffect effect = factory.create(e.name, e);
                effects.add(effect);
            }
        }
    }
}
