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

    /** Launches the game and accepts the policy; returns the guest the server made. */
    private GameServer.Player startAsNewGuest() {
        device = Device.launch();
        assertTrue(device.screenText(), device.waitFor("button_accept"));
        device.tap("button_accept");
        assertTrue(device.screenText(), device.waitFor("user_name"));
        GameServer.Player player = newestGuest();
        assertTrue(device.until(() -> player.nick.equals(device.textOf("user_name")), 5000));
        return player;
    }

    @Test
    public void newGuestAcceptsPolicyAndReachesHome() {
        GameServer.Player player = startAsNewGuest();
        assertEquals(String.valueOf(player.gold), device.textOf("gold_count"));
    }

    @Test
    public void savedGuestLogsInAgain() {
        GameServer.Player player = startAsNewGuest();
        int players = Device.server.players().size();
        device.finish();
        player.gold += 5;
        device = Device.launch();
        assertTrue(device.screenText(), device.until(() -> player.nick.equals(device.textOf("user_name")), 10000));
        assertTrue(device.until(() -> String.valueOf(player.gold).equals(device.textOf("gold_count")), 5000));
        assertEquals(players, Device.server.players().size());
    }

    @Test
    public void policyBackExits() {
        device = Device.launch();
        assertTrue(device.waitFor("button_back"));
        device.tap("button_back");
        assertTrue(device.exited());
    }

    @Test
    public void networkErrorThenRefreshOnceServerIsBack() {
        Device.startServers();
        int port = Device.server.port();
        Device.server.stop();
        try {
            device = Device.launch();
            assertTrue(device.waitFor("button_accept"));
            device.tap("button_accept");
            assertTrue(device.screenText(), device.waitFor("btn_refresh"));
        } finally {
            Device.server = GameServer.start(port);
        }
        device.tap("btn_refresh");
        assertTrue(device.screenText(), device.waitFor("user_name"));
    }

    @Test
    public void newerServerAsksForUpdateAndExits() {
        Device.startServers();
        Device.server.serverVersion = 17;
        try {
            device = Device.launch();
            assertTrue(device.waitFor("button_accept"));
            device.tap("button_accept");
            assertTrue(device.screenText(), device.waitFor("button_close"));
        } finally {
            Device.server.serverVersion = 16;
        }
        device.tap("button_close");
        assertTrue(device.exited());
    }
}
