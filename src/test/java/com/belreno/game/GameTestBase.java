package com.belreno.game;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Device;
import standin.GameServer;

/** Tests that play the game on the device stand-in against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected Device device;

    @After
    public void finishApp() {
        if (device != null) device.finish();
    }

    protected static GameServer.Player newestGuest() {
        List<GameServer.Player> players = Device.server.players();
        return players.get(players.size() - 1);
    }

    /** Starts as a new guest who is past the tutorials. */
    protected GameServer.Player startAsNewGuest() {
        return startAsNewGuest(6);
    }

    /**
     * Launches the game and accepts the policy as a new guest with this progress (1: the tutorials run); returns the
     * guest the server made, once home shows its nick.
     */
    protected GameServer.Player startAsNewGuest(int progress) {
        Device.startServers();
        Device.server.newPlayerProgress = progress;
        device = Device.launch();
        assertTrue(device.screenText(), device.waitFor("button_accept"));
        device.tap("button_accept");
        assertTrue(device.screenText(), device.waitFor("user_name"));
        GameServer.Player player = newestGuest();
        // the chat's lines carry the id user_name too
        assertTrue(device.until(() -> device.screen().contains("user_name InflatedLabel \"" + player.nick + "\""), 5000));
        return player;
    }
}
