package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Device;
import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Device device;

    @After
    public void finish() {
        if (device != null) device.finish();
    }

    private static GameServer.Player newestGuest() {
        List<GameServer.Player> players = Device.server.players();
        return players.get(players.size() - 1);
    }

    @Test
    public void newGuestAcceptsPolicyAndReachesHome() {
        device = Device.launch();
        assertTrue(device.screenText(), device.waitFor("button_accept"));
        device.tap("button_accept");
        assertTrue(device.screenText(), device.waitFor("user_name"));
        GameServer.Player player = newestGuest();
        assertTrue(device.until(() -> player.nick.equals(device.textOf("user_name")), 5000));
        assertEquals(String.valueOf(player.gold), device.textOf("gold_count"));
    }
}
