/*
 * Drives the game's home hub on a launched device and checks both the screen and the server's
 * player record: the profile and its nick rules, music, sound and language kept across a relaunch,
 * the about and policy screens, the rating tabs, inbox awards, the chat's radius filter and the
 * screen behind each home button. Every test starts a guest through the base class, taps widgets
 * by id and then polls with device.until, because the server's reply and the redrawn widgets come
 * some time after the tap. rows reads list labels through its own tree walk, and enterNick is
 * shared by both nick tests.
 */
package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedLabel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import standin.Device;
import standin.GameServer;

public class HomeHubTest extends GameTestBase {

    /** The texts of the labels with this id in each row of a list, top to bottom. */
    private List<String> rows(String list, String label) {
        // A list that is not found gives an empty result, since collect's instanceof checks are
        // false for null.
        List<String> out = new ArrayList<>();
        collect(device.find(list), label, out);
        return out;
    }

    private static void collect(Actor a, String label, List<String> out) {
        // Unlike the base class's walk, this one also reads hidden widgets and does not look
        // inside a matching label. Its texts have their @s: keys replaced, so they compare with
        // the text as drawn.
        if (a instanceof InflatedLabel && label.equals(a.getName()))
            out.add(WidgetInflater.getInstance().processString(((InflatedLabel) a).getText()));
        else if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, label, out);
    }

    private boolean shows(String id, String text) {
        // Returns false after 5000 ms instead of failing, so callers wrap it in assertTrue. A
        // missing widget's text never equals the expected text.
        return device.until(() -> text.equals(device.textOf(id)), 5000);
    }

    /** Edits the nick in the open profile: clears the field, types the nick and presses Enter. */
    private void enterNick(String nick) {
        device.tap("user_name");
        assertTrue(device.waitFor("input"));
        // The cursor goes to the end first so that each DEL removes one character. The length is
        // read once, before deleting, so an 8-character nick takes 8 presses.
        device.key(KeyEvent.KEYCODE_MOVE_END);
        for (int i = device.textOf("input").length(); i > 0; i--) device.key(KeyEvent.KEYCODE_DEL);
        device.type(nick);
        // Enter submits the nick; each caller checks what the server and the screen did with it.
        device.key(KeyEvent.KEYCODE_ENTER);
    }

    @Test
    public void profileShowsStatsChangesNickAndAvatar() {
        GameServer.Player player = startAsNewGuest();
        device.tap("user_stats_mask");
        assertTrue(shows("league", "Arena league: Novice"));
        assertEquals("VIP: 0", device.textOf("vip"));
        // The owned count is taken from the server's record when the assertion runs, so it follows
        // whatever pets the new guest was given.
        assertEquals("Pets collected: " + player.pets.values().stream().filter(GameServer.Pet::owned).count() + "/5",
                device.textOf("pets"));
        enterNick("Zed Ranger");
        // The server's record changes first; the label on screen catches up later.
        assertTrue(device.until(() -> "Zed Ranger".equals(player.nick), 5000));
        // a player update asked for just before the nick may be answered after it, with the old nick; the next one
        // (every 15 s) brings the new nick
        assertTrue(device.until(() -> "Zed Ranger".equals(device.textOf("user_name")), 20000));
        device.tap("avatar_next");
        // One tap of avatar_next is expected to set the server's avatar to 1.
        assertTrue(device.until(() -> player.avatar == 1, 5000));
        device.tap("button_back");
        assertTrue(device.until(() -> !device.shows("league"), 2000));
    }

    @Test
    public void nickRefusalsShowTheirMessages() {
        GameServer.Player player = startAsNewGuest();
        String nick = player.nick;
        device.tap("user_stats_mask");
        // A HashMap has no fixed order, so each refusal must not depend on the one before it.
        // Every message is closed before the next nick is tried.
        Map<String, String> refusals = new HashMap<>();
        refusals.put("rook", "This name is taken.");
        refusals.put("Zo", "The name needs 3 to 16 characters.");
        refusals.put("Zed!", "Use letters, digits, spaces and _ only.");
        for (Map.Entry<String, String> r : refusals.entrySet()) {
            enterNick(r.getKey());
            // The nick is the failure message, so a failed run names the refusal that went wrong.
            assertTrue(r.getKey(), shows("message_text", r.getValue()));
            device.tap("button_close");
            assertTrue(device.until(() -> !device.shows("message_text"), 2000));
        }
        // None of the refused nicks reached either the server or the label.
        assertEquals(nick, player.nick);
        assertEquals(nick, device.textOf("user_name"));
    }

    @Test
    public void volumesCycleAndStayAfterRestart() {
        startAsNewGuest();
        device.tap("icon_settings");
        assertTrue(shows("text_music", "On"));
        // Music steps from On to 50% to Off on successive taps, while sound gets a single tap to
        // 50%.
        device.tap("button_music");
        assertTrue(shows("text_music", "50%"));
        device.tap("button_music");
        assertTrue(shows("text_music", "Off"));
        device.tap("button_sound");
        assertTrue(shows("text_sound", "50%"));
        // After the relaunch the test waits for icon_settings directly, with no policy step, so
        // the settings below must have been kept.
        device.finish();
        device = Device.launch();
        assertTrue(device.waitFor("icon_settings"));
        device.tap("icon_settings");
        assertTrue(shows("text_music", "Off"));
        assertEquals("50%", device.textOf("text_sound"));
        // One more tap from Off goes back to On, which closes the cycle.
        device.tap("button_music");
        assertTrue(shows("text_music", "On"));
    }

    @Test
    public void languageChoiceBringsHomeBackInRussian() {
        startAsNewGuest();
        assertEquals("Shop", device.textOf("button_shop"));
        device.tap("icon_settings");
        assertTrue(shows("text_lang", "En"));
        device.tap("button_lang");
        assertTrue(device.waitFor("buttons"));
        device.tapText("Ru");
        assertTrue(device.screenText(), shows("button_shop", "Магазин"));
        // The Russian label must still be there after a relaunch, so the language choice is kept.
        device.finish();
        device = Device.launch();
        assertTrue(device.screenText(), shows("button_shop", "Магазин"));
    }

    @Test
    public void unknownDeviceLanguageFallsBackToEnglish() {
        Locale locale = Locale.getDefault();
        // The locale is changed only for the launch and is restored in finally, so a failed launch
        // cannot leave German set for later tests.
        Locale.setDefault(Locale.GERMAN);
        try {
            startAsNewGuest();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("Shop", device.textOf("button_shop"));
        device.tap("icon_settings");
        assertTrue(shows("text_lang", "En"));
    }

    @Test
    public void aboutShowsTeamAndPolicyAgain() {
        startAsNewGuest();
        device.tap("icon_settings");
        assertTrue(device.waitFor("button_about"));
        device.tap("button_about");
        assertTrue(device.waitFor("team_info"));
        device.tap("team_info");
        String team = "Made by a small team of pet lovers.";
        assertTrue(device.until(() -> device.showsText(team), 2000));
        // Tapping the team text closes it again.
        device.tapText(team);
        assertTrue(device.until(() -> !device.showsText(team), 2000));
        device.tap("policy");
        assertTrue(device.waitFor("link_google_play_services"));
        // The policy opened from About has no accept button, unlike the one shown at first launch.
        assertFalse(device.shows("button_accept"));
        device.tap("button_back");
        assertTrue(device.until(() -> !device.shows("link_google_play_services"), 2000));
        // Two backs, from the policy and then from About, lead home, which is recognised by
        // leaders_screen.
        device.tap("button_back");
        assertTrue(device.waitFor("leaders_screen"));
    }

    @Test
    public void topPlayersTabsRankThePlayers() {
        GameServer.Player player = startAsNewGuest();
        synchronized (Device.server) {
            // Written under the same lock the tests use for the server's player records. A million
            // gold should put this guest first on the gold tab.
            player.gold = 1_000_000;
        }
        device.tap("leaders_screen");
        assertTrue(shows("title_text", "Rating"));
        // At least four rows: the three seeded players plus this guest.
        assertTrue(device.until(() -> rows("player_list", "user_name").size() >= 4, 5000));
        // the seeded players in their order (guests of other tests may stand between them)
        List<String> seeded = List.of("Tarn", "Mira", "Rook");
        assertEquals(seeded, rows("player_list", "user_name").stream().filter(seeded::contains).collect(Collectors.toList()));
        // The top row of the rating tab is expected to show 2100.
        assertEquals("Rating: 2100", rows("player_list", "user_data").get(0));
        device.tap("filter_gold");
        assertTrue(shows("title_text", "Gold"));
        assertTrue(device.until(() -> player.nick.equals(rows("player_list", "user_name").get(0)), 5000));
        assertEquals("Gold: 1000000", rows("player_list", "user_data").get(0));
        device.tap("filter_pets");
        assertTrue(shows("title_text", "Pets"));
    }

    @Test
    public void inboxPickUpGrantsTheAward() {
        GameServer.Player player = startAsNewGuest();
        int gold = player.gold, crystals = player.crystals;
        // The new guest starts with one mail. Picking it up should add 200 gold and 20 crystals
        // and hide the count label.
        assertTrue(shows("inbox_count_text", "1"));
        device.tap("icon_inbox");
        assertTrue(shows("theme", "Welcome!"));
        // Opening the mail marks it as opened on the server.
        assertTrue(device.until(() -> player.inbox.get(0).opened, 5000));
        device.tap("button_mail_action");
        assertTrue(device.waitFor("item_holder"));
        assertTrue(device.screenText(), device.screen().contains("count InflatedLabel \"Coins x 200\""));
        assertTrue(device.until(() -> player.inbox.isEmpty(), 5000));
        assertEquals(gold + 200, player.gold);
        assertEquals(crystals + 20, player.crystals);
        assertTrue(shows("gold_count", String.valueOf(gold + 200)));
        assertFalse(device.shows("inbox_count_text"));
    }

    @Test
    public void chatSendsPollsAndFiltersByRadius() {
        // The far message is put on the server through answer, as player 901 at 0.1, 0.1, before
        // the guest is launched.
        Device.startServers();
        Map<String, String> far = new HashMap<>();
        far.put("method", "chat_send");
        far.put("player_id", "901");
        far.put("msg", "Hello from afar");
        far.put("lat", "0.1");
        far.put("lng", "0.1");
        Device.server.answer(far);
        startAsNewGuest();
        float closed = device.find("chat").getHeight();
        device.tap("button_chat_open");
        assertTrue(device.until(() -> device.find("chat").getHeight() > closed, 2000));
        assertTrue(device.screenText(), device.until(() -> device.screen().contains("message InflatedLabel \"Hello from afar\""), 10000));
        device.tap("button_filter");
        device.tapText("1 km");
        assertTrue(shows("text_filter", "1 km"));
        // With the 1 km radius the far message leaves the list.
        assertTrue(device.until(() -> !device.screen().contains("message InflatedLabel \"Hello from afar\""), 5000));
        device.tap("chat_input");
        // The count is read before sending. The spaces-only text must not reach the server, so two
        // taps of send add only one chat_send.
        int sent = Device.server.calls.getOrDefault("chat_send", 0);
        device.type("   ");
        device.tap("button_chat_send");
        device.type("Hi all");
        device.tap("button_chat_send");
        assertTrue(device.until(() -> device.screen().contains("message InflatedLabel \"Hi all\""), 5000));
        assertEquals(sent + 1, (int) Device.server.calls.get("chat_send"));
        // a word that starts like a string key is shown whole
        device.type("@sam here");
        device.tap("button_chat_send");
        assertTrue(device.until(() -> device.screen().contains("message InflatedLabel \"@sam here\""), 5000));
        device.tap("button_chat_close");
        // Closing the chat brings it back to its closed height, within 0.1.
        assertEquals(closed, device.find("chat").getHeight(), 0.1);
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        Device.startServers();
        Device.server.newPlayerSetup = p -> p.level = Device.server.trialLevel(); // the trial tower opens
        startAsNewGuest();
        // the button, an id of what it opens, and whether that is a dialog (closed by its button) or a screen (Back)
        String[][] opens = {{"button_shop", "item_list", ""}, {"button_story", "story_button", ""},
                {"button_pets", "cards_holder", ""}, {"training_screen", "enemy_creep_holder", ""},
                {"button_trials_tower", "parts", ""}, {"button_pvp", "opponents_list", ""}, {"icon_items", "items_list", ""},
                {"icon_tower", "tower_list", ""}, {"button_iap", "button_finance", "dialog"},
                {"button_bazaar", "button_init", "dialog"}};
        for (String[] o : opens) {
            device.tap(o[0]);
            assertTrue(o[0] + "\n" + device.screenText(), device.waitFor(o[1]));
            // Screens are left with the system back and dialogs with their button_back. Home must
            // show again, with the opened widget gone, before the next button is tapped.
            if (o[2].isEmpty()) device.back(); else device.tap("button_back");
            assertTrue(o[0] + "\n" + device.screenText(), device.until(() -> device.shows("leaders_screen") && !device.shows(o[1]), 5000));
        }
    }
}
