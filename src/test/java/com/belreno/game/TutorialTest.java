package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.belreno.game.gui.tutorial.BaseTutorialDialog;
import com.belreno.game.mvc.vo.TutorialDescriptor;

import org.junit.Test;

import java.lang.reflect.Field;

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
        if (d == null) return null;
        try {
            Field f = BaseTutorialDialog.class.getDeclaredField("tutorial");
            f.setAccessible(true);
            return ((TutorialDescriptor) f.get(d)).id;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the step, then taps it (anywhere, or on the widget it names). */
    private void step(String tutorial, String widget) {
        assertTrue(shown() + "\n" + device.screenText(), device.until(() -> tutorial.equals(shown()), 10000));
        device.run(200);
        System.out.println("==== " + tutorial + "\n" + device.screenText());
        if (widget == null) device.tap(dialog()); else device.tap(widget);
    }

    @Test
    public void newGuestWalksFirstChainToBattle() {
        GameServer.Player player = startAsNewGuest(1);
        step("home_1", null);
        step("story_1", "focus");
        step("quest_battle_1", "button_squad_edit");
        step("squad_1", "focus");
        step("squad_2", null);
        step("squad_3", null);
        step("squad_x", "button_back");
        step("quest_battle_2", null);
        step("quest_battle_3", null);
        step("quest_battle_3_1", "enemy_creep_holder");
        step("quest_battle_3_2", "enemy_creep_holder");
        step("quest_battle_4", null);
        step("quest_battle_5", "button_start_battle");
        step("battle_arena_1", null);
        step("battle_arena_2", null);
        step("battle_arena_3", null);
        step("battle_arena_4", "skills_0");
        assertTrue(device.screenText(), device.until(() -> device.shows("button_next"), 60000));
        device.tap("button_next");
        device.run(3000);
        System.out.println(device.screenText());
    }
}
