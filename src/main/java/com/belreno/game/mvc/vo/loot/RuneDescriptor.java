/*
 * Describes rune loot. parseExtData reads the level, stat parameter, value, combine data and
 * effects. calcColor, which the base constructor calls after that hook, tints the icon according
 * to level.
 */
package com.belreno.game.mvc.vo.loot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.skill.AbstractSkillEffect;
import com.belreno.game.mvc.vo.pet.skill.SkillEffects;

public class RuneDescriptor extends LootDescriptor {
    /**
     * Indexed by level - 1, so only levels 1 to 5 have a color.
     */
    private static final Color[] ICON_COLORS = new Color[]{
            Color.valueOf("#ffffff"),
            Color.valueOf("#24ce24"),
            Color.valueOf("#6e97eb"),
            Color.valueOf("#ff4b4b"),
            Color.valueOf("#fdfd3f"),
    };

    private static final String ICON_TMPL = "glyph_[P]";

    public int level;
    public String icon, shortName, parameter;
    public float value;
    public int combineCount;
    public String combineId;

    public Array<AbstractSkillEffect> effects;

    protected RuneDescriptor(JsonValue info) {
        super(info);
    }

    @Override
    protected void parseExtData(JsonValue info) {
        super.parseExtData(info);

        level = info.getInt("level", 1);
        shortName = info.getString("short_name", null);
        parameter = info.getString("parameter", "dur");
        // value arrives as an integer in hundredths: 25 becomes 0.25f.
        value = info.getInt("value", 0) * 0.01f;
        combineCount = info.getInt("combine_count", 0);
        combineId = info.getString("combine_id", null);
        // This icon field hides the base class's final icon. Both read the same key with the same
        // default, but code holding a LootDescriptor reference sees the base field.
        icon = info.getString("icon", DEF_ICON);

        effects = new Array<AbstractSkillEffect>();
        SkillEffects factory = SkillEffects.getInstance();
        JsonValue jEffects = info.get("effects");
        if (jEffects != null) {
            for (JsonValue e = jEffects.child; e != null; e = e.next) {
                AbstractSkillEffect effect = factory.create(e.name, e);
                effects.add(effect);
            }
        }
    }

    @Override
    protected Color calcColor() {
        // A level outside 1 to 5 has no array slot, so constructing such a rune fails here.
        return ICON_COLORS[level - 1];
    }
}
