/*
 * Builds loot descriptions from JSON. create picks a subclass by the "type" string, which defaults
 * to "other". The shared constructor reads the common fields, then calls parseExtData so a
 * subclass can read its extra keys. Only after that hook does it compute bg, selector and color
 * through overridable methods, so those overrides can use data the subclass has parsed;
 * RuneDescriptor's color, for example, depends on its level.
 */
package com.belreno.game.mvc.vo.loot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;

public class LootDescriptor {
    public static final String ID_WOOD = "wood";
    public static final String ID_STONE = "stone";
    public static final String DEF_ICON = "item_default";
    public static final String TYPE_ALL = "";
    public static final String TYPE_OTHER = "other";
    public static final String TYPE_RUNE = "rune";
    public static final String TYPE_EXP = "exp";
    public static final String TYPE_SOUL = "soul";
    public static final String TYPE_DRAFT = "draft";
    public static final String TYPE_PET_EQUIP = "pet_equip";
    public static final String TYPE_RESOURCE = "resource";

    public final String id, type, icon, bg, selector, description;
    public final String name;
    public final Color color;


    /**
     * Accepts every TYPE_ constant except TYPE_RESOURCE, including the empty TYPE_ALL; null fails
     * because each check calls equals on the constant.
     */
    public static boolean isValidMode(String mode) {
        return TYPE_OTHER.equals(mode) ||
                TYPE_RUNE.equals(mode) ||
                TYPE_EXP.equals(mode) ||
                TYPE_SOUL.equals(mode) ||
                TYPE_DRAFT.equals(mode) ||
                TYPE_PET_EQUIP.equals(mode) ||
                TYPE_ALL.equals(mode);
    }

    /**
     * Types with no subclass here, such as exp, resource and other, as well as unknown strings,
     * fall back to a plain LootDescriptor.
     */
    public static LootDescriptor create(JsonValue info) {
        String type = info.getString("type", "other");
        if (TYPE_RUNE.equals(type)) {
            return new RuneDescriptor(info);
        } else if (TYPE_SOUL.equals(type)) {
            return new SoulDescriptor(info);
        } else if (TYPE_PET_EQUIP.equals(type)) {
            return new PetEquipDescriptor(info);
        } else if (TYPE_DRAFT.equals(type)) {
            return new DraftDescriptor(info);
        } else {
            return new LootDescriptor(info);
        }
    }

    protected LootDescriptor(JsonValue info) {
        id = info.getString("id");
        type = info.getString("type", "other");
        name = info.getString("name");
        description = info.getString("description", "");
        icon = info.getString("icon", DEF_ICON);
        // This runs while the subclass object is still being built and before its field
        // initializers run, so subclass fields set in parseExtData must not have initializers that
        // would overwrite them.
        parseExtData(info);

        bg = calcBg();
        selector = calcSelector();
        color = calcColor();
    }

    protected Color calcColor() {
        return Color.WHITE;
    }

    protected String calcBg() {
        return "item_icon";
    }

    protected String calcSelector() {
        return "item_icon";
    }

    protected void parseExtData(JsonValue info) {
    }
}
