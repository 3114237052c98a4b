package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.belreno.game.gui.tutorial.BaseTutorialDialog;
import com.belreno.game.mvc.vo.TutorialDescriptor;

import org.junit.Test;

import java.lang.reflect.Field;

import standin.Device;
import standin.GameServer;

public class TutorialTest extends GameTestBase {
    /** The tutorial step on top of the screen, or null. */
    private BaseTutorialDialog dialog() {
        Actor[] all = device.stage().getRoot().getChildren().toArray();
        for (int i = all.length - 1; i >= 0; i--) if (all[i] instanceof BaseTutorialDialog) return (BaseTutorialDialog) all[i];
        return null;
    }

    private String shown() {
        BaseTutorialDialog d = dialog();
        return d == null ? null : ((TutorialDescriptor) field(d, "tutorial")).id;
    }

    /** Whether the step on top lights a widget of the screen above its dim. */
    private boolean lit() {
        BaseTutorialDialog d = dialog();
        return d != null && field(d, "focusedItem") != null;
    }

    private static Object field(BaseTutorialDialog d, String name) {
        try {
            Field f = BaseTutorialDialog.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(d);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the step, then taps it: anywhere, or on the widget of its layout it names. */
    private void step(String tutorial, String widget) {
        boolean ok = device.until(() -> tutorial.equals(shown()), 10000);
        assertTrue(shown() + "\n" + device.screenText(), ok);
        if (widget == null) device.tap(dialog()); else device.tap(widget);
    }

    private void noStep() {
        device.run(500);
        assertNull(shown());
    }

    /** The pets shown in the topmost holder with this id. */
    private int pets(String holder) {
        return ((Group) ((Group) device.find(holder)).getChildren().first()).getChildren().size;
    }

    @Test
    public void newGuestWalksFirstChainToBattleAndCompletesTheQuest() {
        GameServer.Player player = startAsNewGuest(1);
        // the step lights the quests icon once the quests have come; a tap before that does nothing
        assertTrue(device.until(() -> "home_1".equals(shown()) && lit(), 10000));
        step("home_1", null);
        step("story_1", "focus");
        // the player lets the quest battle screen load before leaving it for the squad
        assertTrue(device.until(() -> device.shows("enemy_creep_holder") && pets("enemy_creep_holder") == 3, 10000));
        step("quest_battle_1", "button_squad_edit");
        step("squad_1", "focus");
        step("squad_2", null);
        assertEquals("Power: 9", device.textOf("pet_power")); // the first free pet joined the squad
        step("squad_3", null);
        step("squad_x", "button_back");
        step("quest_battle_2", null);
        step("quest_battle_3", null);
        // the step shows the first enemy once the screen has its battle; a tap before that does nothing
        assertTrue(device.until(() -> "quest_battle_3_1".equals(shown()) && pets("enemy_creep_holder") == 1, 10000));
        step("quest_battle_3_1", "enemy_creep_holder");
        step("quest_battle_3_2", "enemy_creep_holder");
        step("quest_battle_4", null);
        assertEquals("Power: 6", device.textOf("enemies_power")); // two enemies skipped
        step("quest_battle_5", "button_start_battle");
        step("battle_arena_1", null);
        step("battle_arena_2", null);
        step("battle_arena_3", null);
        step("battle_arena_4", "skills_0");
        assertTrue(device.screenText(), device.until(() -> device.shows("button_next"), 60000));
        device.tap("button_next");
        step("home_2", "focus");
        step("story_2", "focus");
        assertTrue(device.until(() -> player.progress == 2, 5000));
        synchronized (Device.server) {
            assertEquals(1, player.quests.get(1)[1]);
        }
    }

    @Test
    public void laterProgressPassesQuestStepsAndQuestBattleStepWaitsForItsReply() {
        startAsNewGuest(2);
        step("home_3", null);
        step("home_4", null);
        step("home_5", null);
        noStep();
        device.tap("button_story");
        assertTrue(device.waitFor("button_go"));
        noStep();
        synchronized (Device.server) { // the quest battle info reply waits until the enemies step shows
            device.tap("button_go");
            step("quest_battle_1", null);
            step("quest_battle_2", null);
            assertTrue(device.until(() -> "quest_battle_3".equals(shown()), 10000));
            assertEquals(0, pets("enemy_creep_holder"));
        }
        assertTrue(device.until(() -> pets("enemy_creep_holder") == 3, 10000));
        step("quest_battle_3", null);
        step("quest_battle_4", null);
        step("quest_battle_5", null);
        noStep();
    }

    @Test
    public void mapHidesPortalAndDareBelowTheirProgress() {
        startAsNewGuest(2);
        step("home_3", null);
        step("home_4", null);
        step("home_5", null);
        device.gps(55.75, 37.62);
        device.tap("button_world");
        assertTrue(device.screenText(), device.waitFor("button_build"));
        assertFalse(device.shows("button_portal-create"));
        assertFalse(device.shows("button_dare"));
    }

    @Test
    public void helpReplaysHomeStepsPastTheTutorial() {
        startAsNewGuest();
        noStep();
        device.tap("button_help");
        step("home_3", null);
        step("home_4", null);
        step("home_5", null);
        noStep();
    }
}
