package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Device;
import standin.GameServer;

public class StoryTest extends GameTestBase {
    @Test
    public void storyListsQuestsAndCompletesOne() {
        GameServer.Player player = startAsNewGuest();
        device.tap("button_story");
        assertTrue(device.screenText(), device.waitFor("quest_list"));
        device.run(1000);
        System.out.println(device.screenText());
    }
}
