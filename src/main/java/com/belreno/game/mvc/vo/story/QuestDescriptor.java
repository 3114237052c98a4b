/*
 * Holds one quest read from a JSON record and answers what the quest screens need. It tells
 * whether the reward can be claimed, which screen carries out the quest, and in what order quests
 * are listed. Every field is fixed at construction. goTo picks a navigation notification by type
 * and params and sends it through the game facade.
 */
package com.belreno.game.mvc.vo.story;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.vo.Award;

import java.util.Comparator;

public class QuestDescriptor {

    public static final String TYPE_COLLECT = "collect";
    public static final String TYPE_DUNGEON = "dungeon";
    public static final String TYPE_GEO = "geo";
    public static final String TYPE_GOLD = "gold";
    public static final String TYPE_KILL = "kill";
    public static final String TYPE_PORTAL = "portal";
    public static final String TYPE_PVP = "pvp";
    public static final String TYPE_RUNE = "rune";
    public static final String TYPE_SUMMON = "summon";

    public static final String MODE_STORY = "story";
    public static final String MODE_DAILY = "daily";

    public final String type;
    public final String mode;
    public final int id;
    public final String title;
    public final String description;
    public final String task;
    public final String imageRes;
    public final int parts;
    public final int progress;
    public final boolean completed;
    public final JsonValue params;
    public final Award award;

    /**
     * Only "quest_id" and "type" are required; other keys fall back to defaults, such as mode
     * "story", one part and zero progress.
     */
    public QuestDescriptor(JsonValue v) {
        this.id = v.getInt("quest_id");
        this.type = v.getString("type");
        this.mode = v.getString("mode", "story");
        this.title = v.getString("title", null);
        this.description = v.getString("description", null);
        this.task = v.getString("task", null);
        this.imageRes = v.getString("image", null);
        this.parts = v.getInt("parts", 1);
        this.progress = v.getInt("progress", 0);
        this.completed = v.getBoolean("completed", false);
        // "params" arrives as a JSON string nested inside the record, so it is parsed a second
        // time; when absent, params stays null.
        String vParams = v.getString("params", null);
        this.params = vParams == null ? null : new JsonReader().parse(vParams);
        this.award = v.has("award") ? new Award(v.get("award")) : null;
    }

    public boolean canComplete() {
        // Example: with parts 3, a progress of 3 or more can be claimed until completed becomes
        // true.
        return progress >= parts && !completed;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Switch to screen, where activity can be performed
     */
    public void goTo() {
        // A kill quest opens the quest battle screen only when its params name a squad; otherwise
        // it falls through to the map.
        if (type.equals(TYPE_KILL) && hasParam("squad")) {
            GameFacade.getInstance().sendNotification("cmd_screen_quest_battle", this);
        } else if (type.equals(TYPE_PVP)) {
            GameFacade.getInstance().sendNotification("cmd_screen_pvp_maker");
        } else {
            GameFacade.getInstance().sendNotification("cmd_screen_map");
        }
    }

    private boolean hasParam(String name) {
        return params == null ? false : params.has(name);
    }

    public static boolean isValidMode(String mode) {
        // The check ignores case, so "Daily" passes, and a null mode returns false; the
        // constructor stores mode without calling this.
        return QuestDescriptor.MODE_STORY.equalsIgnoreCase(mode) || QuestDescriptor.MODE_DAILY.equalsIgnoreCase(mode);
    }

    /**
     * Sorts quests that can be claimed before those that cannot, then by ascending id within each
     * group.
     */
    public static final Comparator<QuestDescriptor> COMPLETED = new Comparator<QuestDescriptor>() {
        @Override
        public int compare(QuestDescriptor lhs, QuestDescriptor rhs) {
            if (lhs.canComplete() && !rhs.canComplete()) {
                return -1;
            }
            if (!lhs.canComplete() && rhs.canComplete()) {
                return 1;
            }
            return lhs.id - rhs.id;
        }
    };
}
