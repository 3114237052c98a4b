package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.drataro.inflater.WidgetInflater;

import org.junit.Test;

import standin.Device;
import standin.GameServer;

public class StoryTest extends GameTestBase {
    private boolean details(String title) {
        return device.until(() -> title.equals(device.textOf("details_title")), 10000);
    }

    @Test
    public void storyGoesToTheQuestBattleAndCompletesTheQuest() {
        GameServer.Player player = startAsNewGuest();
        device.tap("button_story");
        assertTrue(device.screenText(), details("First Fight"));
        assertEquals("Task: Win the battle.", device.textOf("details_task"));
        assertFalse(device.shows("button_complete"));
        device.tap("button_go");
        assertTrue(device.screenText(), device.until(() -> device.shows("enemy_creep_holder")
                && ((Group) ((Group) device.find("enemy_creep_holder")).getChildren().first()).getChildren().size == 3, 10000));

        synchronized (Device.server) {
            player.quests.get(1)[0] = 1; // as if the quest battle was won
        }
        device.tap("button_back");
        assertTrue(device.screenText(), device.until(() -> WidgetInflater.getInstance().processString("@s:ready").equals(device.textOf("progress")), 10000));
        assertFalse(device.shows("button_go"));
        device.tap("button_complete");
        assertTrue(device.waitFor("item_holder"));
        assertEquals(2, ((Group) device.find("item_holder")).getChildren().size);
        assertTrue(device.until(() -> "The Hunt".equals(device.textOf("details_title")), 5000));
        synchronized (Device.server) {
            assertEquals(1, player.quests.get(1)[1]);
            assertEquals(2100, player.gold);
        }
        device.tap("button_back");
        assertFalse(device.shows("item_holder"));
    }

    @Test
    public void completeShowsOnlyForReadyOpenQuests() {
        GameServer.Player player = startAsNewGuest();
        synchronized (Device.server) {
            player.quests.get(1)[1] = 1;
            player.quests.get(102)[0] = 500;
        }
        device.tap("button_story");
        assertTrue(device.screenText(), device.until(() -> "First Fight".equals(device.textOf("details_title"))
                && !device.shows("button_go") && !device.shows("button_complete"), 10000));
        device.tap("daily_button");
        assertTrue(device.screenText(), details("Daily Hunt"));
        assertTrue(device.shows("button_go"));
        assertFalse(device.shows("button_complete"));
        device.tap("title"); // the last row: Daily Gold
        assertTrue(device.screenText(), details("Daily Gold"));
        assertTrue(device.shows("button_complete"));
        assertFalse(device.shows("button_go"));
    }
}
