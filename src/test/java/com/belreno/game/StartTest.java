/*
 * Checks the game's start paths against a game server: a new guest accepting the policy and seeing
 * its server gold, and a saved guest logging in again on relaunch without creating an account. It
 * also covers leaving from the policy screen, retrying after the server was unreachable, and a
 * server newer than the client forcing an update and exit.
 */
package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.Device;
import standin.GameServer;

public class StartTest extends GameTestBase {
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
        // Gold is changed on the server while the game is closed, so the relaunched home must show
        // the value fetched at login, not a kept one.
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
        // The port is kept so the restarted server listens where the client already points; the
        // finally restarts it even if an assert fails, leaving Device.server usable for later
        // tests.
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
        // A server version above what the client accepts triggers the update dialog; the finally
        // puts back 16 so later tests are unaffected.
        Device.server.serverVersion = 17;
        try {
            device = Device.launch();
            assertTrue(device.waitFor("button_accept"));
            device.tap("button_accept");
            // the loading's request and the login are each answered with the update dialog
            assertTrue(device.screenText(), device.until(() -> device.findAll("button_close").size() == 2, 10000));
        } finally {
            Device.server.serverVersion = 16;
        }
        // Either of the two dialogs' close buttons ends the game.
        device.tap("button_close");
        assertTrue(device.screenText(), device.until(device::exited, 3000));
    }
}
