/*
 * Drives the game on a simulated device against a game server to check platform sign-in. The flows
 * are a guest binding a Google account from the bazaar or from settings, failing or backing out of
 * the platform dialog, and a bound player returning on a later launch, either signed in or signed
 * out. It also checks that pushes post a single notification on the game's channel that reopens
 * the launcher activity, and how the GPS start reacts to a refused permission or to location
 * settings left off. Each test starts from startAsNewGuest or a fresh Device.launch, acts through
 * taps and sign-ins, then polls the screen and the server's player record until the expected state
 * appears.
 */
package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.drataro.inflater.WidgetInflater;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import standin.Device;
import standin.GameServer;

/** Google sign-in, binding a guest to it, the return of a bound player, push notifications and the GPS start. */
public class PlatformTest extends GameTestBase {
    /** The platform id the game sends for a Google account: 2 and the account id's MD5. */
    private static String platformId(String account) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(account.getBytes());
        // BigInteger(1, md5) reads the digest as a positive number, and %032x zero-pads it to 32
        // hex digits, so a digest with leading zero bytes still gives the full 32-character id
        // after the "2".
        return "2" + String.format("%1$032x", new BigInteger(1, md5));
    }

    /** What a label shows (the device lists texts as set, "@s:" keys unresolved). */
    private String shown(String id) {
        // Comparing the processed string lets tests assert the wording players see rather than the
        // resource key behind it.
        return WidgetInflater.getInstance().processString(device.textOf(id));
    }

    /** Whether the home's player stats show this nick (chat lines carry the same id). */
    private boolean showsNick(String nick) {
        // The screen is a collection of lines, so contains needs one line to equal this text
        // exactly, widget type and quotes included; a nick that only appears inside a longer label
        // does not count.
        return device.screen().contains("user_name InflatedLabel \"" + nick + "\"");
    }

    private boolean clientIsGuest() {
        // This is the client's own flag, while player.guest is the server's record; tests check
        // both so a bind that reached only one side fails.
        return ((PlayerProxy) GameFacade.getInstance().retrieveProxy("PlayerProxy")).isGuest;
    }

    /** A new guest signs the account in on the device and binds it from the home bazaar button. */
    private GameServer.Player bindFromBazaar(String account, String name) {
        GameServer.Player player = startAsNewGuest();
        device.settle(); // the home's first requests are answered
        // The account is signed in before the tap, so the bind carries this account id and display
        // name.
        device.signIn(account, name);
        device.tap("button_bazaar");
        // The screen dump is the failure message, so a timeout reports what was on screen instead
        // of a bare false.
        assertTrue(device.screenText(), device.waitFor("button_init"));
        assertEquals("Play Games", device.textOf("platform_label"));
        device.tap("button_init");
        // The bind finishes asynchronously, so this waits up to 5 s for the server's record to
        // stop being a guest.
        assertTrue(device.until(() -> !player.guest, 5000));
        return player;
    }

    @Test
    public void guestBindsGoogleAccountFromBazaarButton() throws Exception {
        Device.startServers();
        // The count is read once the servers run; the + 1 is the guest bindFromBazaar is about to
        // create, so the later equality shows the bind reused that guest instead of adding another
        // player.
        int players = Device.server.players().size() + 1;
        GameServer.Player player = bindFromBazaar("g-101", "Alice");
        assertEquals(platformId("g-101"), player.platformId);
        assertEquals("Alice", player.name);
        assertEquals(players, Device.server.players().size());
        // The client flag is polled separately because it changes only after the client handles
        // the server's answer.
        assertTrue(device.until(() -> !clientIsGuest(), 5000));
        assertFalse(device.shows("button_init"));
        assertTrue(showsNick(player.nick));
        assertNull("a guest's start asks for no push token", player.deviceToken);
    }

    @Test
    public void guestBindsGoogleAccountFromSettings() throws Exception {
        GameServer.Player player = startAsNewGuest();
        device.signIn("g-102", "Bob");
        device.tap("icon_settings");
        assertTrue(device.screenText(), device.waitFor("button_bind"));
        // Before binding, the caption offers the bind; afterwards it names the bound account, so
        // waiting on that exact text confirms the client applied the result.
        assertEquals("Bind to Google Play", shown("caption"));
        device.tap("button_bind");
        assertTrue(device.screenText(), device.until(() -> "Bound to Google Play: Bob".equals(shown("caption")), 5000));
        assertFalse(player.guest);
        assertEquals(platformId("g-102"), player.platformId);
    }

    @Test
    public void signInWithoutAccountShowsErrorThatRetriesOrClosesTheGame() {
        // No account is signed in on the device in this test, so the platform button leads to the
        // sign-in error.
        GameServer.Player player = startAsNewGuest();
        device.tap("button_bazaar");
        assertTrue(device.waitFor("button_init"));
        device.tap("button_init");
        assertTrue(device.screenText(), device.waitFor("btn_refresh"));
        assertEquals("Sign-in error", device.textOf("title_text"));
        // The first error widget is kept so the retry must produce a different instance, proving
        // sign-in ran again and failed again rather than the old dialog simply staying up.
        Actor first = device.find("btn_refresh");
        device.tap("btn_refresh");
        assertTrue(device.screenText(), device.until(() -> device.shows("btn_refresh") && device.find("btn_refresh") != first, 5000));
        assertTrue(player.guest);
        // On this error dialog btn_continue ends the game; the player stays a guest.
        device.tap("btn_continue");
        assertTrue(device.exited());
    }

    @Test
    public void backOnPlatformDialogKeepsPlayingAsGuest() {
        GameServer.Player player = startAsNewGuest();
        // Read after the guest exists, so backing out must leave the count unchanged.
        int players = Device.server.players().size();
        device.tap("button_bazaar");
        assertTrue(device.waitFor("button_back"));
        device.tap("button_back");
        device.settle();
        assertFalse(device.shows("button_init"));
        assertTrue(showsNick(player.nick));
        assertTrue(player.guest);
        assertEquals(players, Device.server.players().size());
    }

    @Test
    public void boundPlayerSignsInSilentlyAndLogsInOnNextStart() {
        GameServer.Player player = bindFromBazaar("g-105", "Carol");
        // Read after the bind, so the relaunch and login below must not add a player.
        int players = Device.server.players().size();
        device.finish();
        device = Device.launch();
        // The same account id comes back with a new display name, and the check below waits for
        // the server to store that new name.
        device.signIn("g-105", "Carol C");
        assertTrue(device.screenText(), device.until(() -> showsNick(player.nick), 10000));
        assertTrue(device.until(() -> "Carol C".equals(player.name), 5000));
        assertEquals(players, Device.server.players().size());
        // The token the device saved in the firebase-iid preferences must reach the bound player's
        // record; the guest test above expects none.
        String token = device.app.getSharedPreferences("firebase-iid", Context.MODE_PRIVATE).getString("token", null);
        assertTrue(device.until(() -> token != null && token.equals(player.deviceToken), 5000));
        assertFalse(clientIsGuest());
    }

    @Test
    public void boundPlayerSignedOutOnDeviceMustSignInToPlay() {
        GameServer.Player player = bindFromBazaar("g-106", "Dan");
        device.finish();
        device = Device.launch();
        // Signing out on the device (null account) makes the bound player's start stop at the
        // sign-in error, with no home stats shown.
        device.signIn(null, null);
        assertTrue(device.screenText(), device.waitFor("btn_refresh"));
        assertFalse(device.shows("user_name"));
        // Signing back in with the bound account and retrying lets the login finish as the same
        // player.
        device.signIn("g-106", "Dan");
        device.tap("btn_refresh");
        assertTrue(device.screenText(), device.until(() -> showsNick(player.nick), 10000));
    }

    @Test
    public void pushPostsNotificationThatOpensTheGame() {
        device = Device.launch();
        Context app = device.app;
        device.push("Your pet is hungry");
        device.push("A boss is near");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Two pushes are sent so this check proves the second replaced the first instead of being
        // added next to it.
        assertEquals("each push replaces the last", 1, shown.size());
        Notification n = shown.get(0);
        // The notification must name the app's default channel, and that channel must be
        // registered with the manager, because Android 8 and later drop notifications posted to an
        // unknown channel.
        String channel = app.getString(R.string.default_notification_channel_id);
        assertEquals(channel, n.getChannelId());
        assertEquals(channel, nm.getNotificationChannel(channel).getId());
        assertEquals(app.getString(R.string.default_notification_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A boss is near", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        try {
            // Sending the content intent plays the user's tap; any failure is rethrown as an
            // assertion so the test reports it.
            n.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent opened = shadowOf(device.app.getApplication()).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), opened.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes Android clear activities above an existing launcher
        // instance instead of stacking a new one on top.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void refusedLocationPermissionShowsGpsErrorAndRetryAsksAgain() {
        GameServer.Player player = startAsNewGuest();
        // The permission is refused while a position is set, so only the refusal keeps that
        // position from reaching the server.
        device.allowLocation(false);
        device.gps(55.75, 37.62);
        device.app.turnOnGPS(); // what opening the map does
        // the second check after the settings check already finds no permission; the refusal adds the other
        assertTrue(device.screenText(), device.until(() -> device.permissionRequests == 1 && gpsErrors() == 2, 5000));
        assertEquals("No location", shown("title_text"));
        // Granting and retrying must cause exactly one more permission request, close one of the
        // two error dialogs and send the set position to the server's record.
        device.allowLocation(true);
        device.tap("btn_refresh");
        assertTrue(device.until(() -> player.lat == 55.75 && player.lng == 37.62, 5000));
        assertEquals(2, device.permissionRequests);
        assertEquals(1, gpsErrors());
    }

    @Test
    public void locationSettingsTurnedOnWhenAskedLetsPositionThrough() {
        GameServer.Player player = startAsNewGuest();
        device.gpsOff();
        // The device will switch GPS on when the settings prompt appears, so the test can check
        // the prompt showed once and that the later fix gets through.
        device.turnsGpsOnWhenAsked = true;
        device.app.turnOnGPS();
        assertTrue(device.until(() -> device.locationSettingsShown == 1, 5000));
        device.gps(48.85, 2.35);
        assertTrue(device.until(() -> player.lat == 48.85 && player.lng == 2.35, 5000));
    }

    @Test
    public void locationSettingsLeftOffShowGpsErrorAndAreAskedEveryOtherStart() {
        startAsNewGuest();
        device.gpsOff();
        device.app.turnOnGPS();
        // GPS reported off, then the settings left as they were
        assertTrue(device.screenText(), device.until(() -> device.locationSettingsShown == 1 && gpsErrors() == 2, 5000));
        device.finish();
        // On the next launch the same GPS-off start shows only one error, and after settle no
        // settings prompt, matching the test name's every-other-start rule.
        device = Device.launch();
        assertTrue(device.waitFor("user_name"));
        device.gpsOff();
        device.app.turnOnGPS();
        assertTrue(device.until(() -> gpsErrors() == 1, 5000));
        device.settle();
        assertEquals(0, device.locationSettingsShown);
    }

    private long gpsErrors() {
        // Counts error dialogs by their retry buttons; the trailing space makes the id match
        // exactly, so a longer id starting with btn_refresh is not counted.
        return device.screen().stream().filter(w -> w.startsWith("btn_refresh ")).count();
    }
}
