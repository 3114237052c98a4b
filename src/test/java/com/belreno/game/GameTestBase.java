package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.drataro.inflater.WidgetInflater;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import standin.Device;
import standin.GameServer;

/** Tests that play the game on the device stand-in against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected Device device;

    @After
    public void finishApp() {
        if (device != null) device.finish();
        if (Device.server != null) Device.server.newPlayerSetup = null;
    }

    /** A new guest at home whose pets the setup has changed (type id -> pet). */
    protected GameServer.Player start(Consumer<Map<Integer, GameServer.Pet>> pets) {
        Device.startServers();
        Device.server.newPlayerSetup = p -> pets.accept(p.pets);
        return startAsNewGuest();
    }

    protected static void own(GameServer.Pet pet, int level, int stars) {
        pet.level = level;
        pet.stars = stars;
    }

    /** The visible widgets with this id inside the visible widget with the parent id, in drawing order. */
    protected List<Actor> all(String parent, String id) {
        List<Actor> out = new ArrayList<>();
        collect(device.find(parent), id, out);
        return out;
    }

    private static void collect(Actor a, String id, List<Actor> out) {
        if (a == null || !a.isVisible()) return;
        if (id.equals(a.getName()) && (a.getParent() == null || !id.equals(a.getParent().getName()))) out.add(a);
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, id, out);
    }

    /** Asks the stand-in server directly, as another player or the world would; returns the reply's response. */
    protected static Object ask(String method, Object... params) {
        Map<String, String> q = new HashMap<>();
        q.put("method", method);
        for (int i = 0; i < params.length; i += 2) q.put((String) params[i], String.valueOf(params[i + 1]));
        Map<String, Object> reply = Device.server.answer(q);
        assertEquals(String.valueOf(reply), "success", reply.get("result"));
        return reply.get("response");
    }

    /** A text as the screen draws it: its @s: keys replaced by the server's strings. */
    protected static String drawn(String text) {
        return WidgetInflater.getInstance().processString(text);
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
