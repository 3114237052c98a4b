/*
 * Routes navigation, error and dialog commands to the game object and keeps a back stack of
 * screens. handleNotification first rejects network-only commands while the API reports no
 * network. It then calls the matching show method on the game. Any command whose name contains
 * "cmd_screen_" becomes the current screen and is pushed onto the stack, except the battle arena.
 * cmd_back uses the current screen and the stack to re-send the previous screen's command, which
 * comes back through handleNotification and is pushed again. Private Notification records hold
 * those replayable commands.
 */
package com.belreno.game.mvc.mediator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.belreno.api.ApiRequest;
import com.belreno.game.BelreNoGame;
import com.belreno.game.gui.screens.BattleArenaScreen;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.DungeonDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfoBoss;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.belreno.game.mvc.vo.story.QuestDescriptor;
import com.drataro.utils.Trace;

import java.util.HashSet;
import java.util.Set;

import com.drataro.mvc.patterns.mediator.Mediator;

public class RootMediator extends Mediator {

    public static final String NAME = "RootMediator";

    private BelreNoGame game;
    /**
     * Stays null until the first screen command is handled, and cmd_back reads it without a null
     * check.
     */
    private String currentScreen = null;
    /**
     * Oldest entry first and the current screen last, each entry holding the exact name, body and
     * type needed to re-send its command.
     */
    private Array<Notification> backStack = new Array<Notification>();
    /**
     * Commands that show the network error instead of running while ApiRequest.networkActive is
     * false.
     */
    private Set<String> requireNetwork = new HashSet<String>();

    public RootMediator(BelreNoGame game) {
        // The game is passed to the base class as the view component and is also kept typed for
        // the show calls.
        super(NAME, game);
        this.game = game;
        requireNetwork.add("cmd_screen_map");
        requireNetwork.add("cmd_screen_pvp_maker");
        requireNetwork.add("cmd_screen_rune_editor");
        requireNetwork.add("cmd_screen_story");
        requireNetwork.add("cmd_dlg_iap");
    }

    public String getCurrentScreen() {
        return currentScreen;
    }

    //
    // IMediator
    //

    @Override
    public void handleNotification(String name, Object data, String type) {
        Trace.debug(this, "handleNotification() " + name + ", " + data);
        // The early return also skips the back-stack update at the end, so a rejected screen never
        // becomes current.
        if (!ApiRequest.networkActive && requireNetwork.contains(name)) {
            game.showNetworkError(true);
            return;
        }
        switch (name) {
            case "cmd_back":
                // The arena is never pushed, so back from the arena goes to the arena screen's
                // surrender offer instead of popping the stack.
                if (currentScreen.equalsIgnoreCase("cmd_screen_battle_arena")) { // leaving the arena means offering surrender
                    BattleArenaScreen screen = (BattleArenaScreen) facade.retrieveMediator(BattleArenaScreen.class.getCanonicalName());
                    if (screen != null) {
                        screen.offerSurrender();
                    }
                } else if (currentScreen.equalsIgnoreCase("cmd_screen_home")) {
                    Gdx.app.exit();
                } else {
                    // Example: stack [home, map, inventory] with inventory current. The first pop
                    // removes inventory and the second takes map, whose command is re-sent. When
                    // it is handled, map is pushed again, leaving [home, map]. With one entry or
                    // none left, the home screen is shown directly.
                    if (backStack.size > 1) {
                        backStack.pop(); // remove current screen
                        Notification notification = backStack.pop();
                        sendNotification(notification.name, notification.body, notification.type);
                    } else {
                        game.showHomeScreen();
                    }
                }
                break;
            ////////////////////////// SCREENS ///////////////////////////
            case "cmd_screen_map":
                game.showMapScreen();
                break;
            case "cmd_screen_home":
                // Clearing first means the push at the end leaves the stack as just [home].
                backStack.clear();
                game.showHomeScreen();
                break;
            case "cmd_screen_pet_info":
                game.showPetInfo((PetInfoPlayer) data);
                break;
            case "cmd_screen_rune_editor":
                game.showRunesEditor((PetInfoPlayer) data);
                break;
            case "cmd_screen_test":
                game.showTest();
                break;
            case "cmd_screen_inventory":
                game.showInventoryScreen();
                break;
            case "cmd_screen_player_pets":
                game.showPlayerPetsScreen();
                break;
            case "cmd_screen_battle_info":
                game.showBattleInfo((PetInfoWild) data);
                break;
            case "cmd_screen_boss":
                game.showBossInfo((PetInfoBoss) data);
                break;
            case "cmd_screen_quest_battle":
                game.showQuestBattle((QuestDescriptor) data);
                break;
            case "cmd_screen_battle_arena":
                game.showBattleArena();
                break;
            case "cmd_screen_campaign_map":
                game.showCampaignMap();
                break;
            case "cmd_screen_story":
                game.showStoryScreen();
                break;
            case "cmd_screen_player_squad":
                game.showPlayerSquadScreen(type);
                break;
            case "cmd_screen_training_squad":
                game.showTrainingSquadScreen((PetSquad) data);
                break;
            case "cmd_screen_about":
                game.showAboutScreen();
                break;
            case "cmd_screen_bazaar":
                game.showBazaarScreen();
                break;
            case "cmd_screen_pvp_maker":
                game.showPvpMakerScreen();
                break;
            case "cmd_screen_shop":
                // A null body opens page 1 with the flag true; otherwise the body must be an
                // Integer page, opened with the flag false.
                if (data == null) {
                    game.showShopScreen(1, true);
                } else {
                    game.showShopScreen((Integer) data, false);
                }
                break;
            case "cmd_screen_training":
                game.showTrainingScreen();
                break;
            case "cmd_screen_trials_tower":
                // When the player has no trial, a notify dialog is sent and the early return keeps
                // the current screen and back stack unchanged.
                if (((PlayerProxy) facade.retrieveProxy("PlayerProxy")).hasTrial) {
                    game.showTrialTowerScreen();
                } else {
                    sendNotification("cmd_dlg_notify", "@s:trial_low_level");
                    return;
                }
                break;
            case "cmd_screen_trial_squad":
                game.showTrialSquadScreen();
                break;
            ////////////////////////// ERRORS ///////////////////////////
            case "cmd_parse_error":
            case "cmd_net_error":
            case "cmd_sr_error":
            case "cmd_critical_sr_error":
            case "cmd_unknown_server_response_error":
                game.showNetworkError();
                break;
            ////////////////////////// DIALOGS ///////////////////////////
            case "cmd_dlg_notify":
                game.showNotification("@s:notify_title", (String) data);
                break;
            case "cmd_dlg_iap":
                game.showIAPDialog();
                break;
            case "cmd_screen_apply_exp":
                game.showApplyExpScreen((String) data);
                break;
            case "cmd_screen_building_list":
                game.showBuildingListScreen();
                break;
            case "cmd_screen_dungeon":
                game.showDungeonScreen((DungeonDescriptor) data);
                break;
            case "cmd_update_client":
                game.showUpdateDialog();
                break;
            case "cmd_dlg_inbox":
                game.showInboxDialog();
                break;
            case "cmd_dlg_gold":
                game.showGoldDialog();
                break;
            case "cmd_dlg_energy":
                game.showEnergyDialog();
                break;
            case "cmd_dlg_platform":
                game.showPlatformDialog();
                break;
            default:
                Trace.debug(this, "UNKNOWN notification: handleNotification() " + name);
                break;
        }
        // The check is a substring test, so dialog-like commands such as cmd_screen_apply_exp,
        // cmd_screen_dungeon and cmd_screen_building_list also become current and are pushed. An
        // unknown name that falls to the default branch is recorded too if it contains
        // "cmd_screen_".
        if (name.contains("cmd_screen_")) {
            currentScreen = name;
            // The arena still becomes the current screen, so cmd_back there reaches the surrender
            // branch.
            if (!"cmd_screen_battle_arena".equalsIgnoreCase(name)) { // dont show BATTLE_ARENA in stack
                backStack.add(new Notification(name, data, type));
            }
        }
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // Clearing the game reference means any later command that reaches a show call would fail.
        game = null;
    }

    @Override
    public String[] listNotificationInterests() {
        // Every name handled by the switch above must appear here for it to be delivered;
        // cmd_screen_training and cmd_screen_trials_tower sit in the dialogs group but are screen
        // commands for the back stack.
        return new String[]{
                "cmd_back",
                ////////////////////////// SCREENS ///////////////////////////
                "cmd_screen_map",
                "cmd_screen_home",
                "cmd_screen_test",
                "cmd_screen_pet_info",
                "cmd_screen_rune_editor",
                "cmd_screen_inventory",
                "cmd_screen_player_pets",
                "cmd_screen_battle_info",
                "cmd_screen_boss",
                "cmd_screen_quest_battle",
                "cmd_screen_battle_arena",
                "cmd_screen_campaign_map",
                "cmd_screen_story",
                "cmd_screen_player_squad",
                "cmd_screen_trial_squad",
                "cmd_screen_training_squad",
                "cmd_screen_pvp_maker",
                "cmd_screen_shop",
                ////////////////////////// ERRORS ///////////////////////////
                "cmd_parse_error",
                "cmd_unknown_server_response_error",
                "cmd_net_error",
                "cmd_critical_sr_error",
                "cmd_sr_error",
                ////////////////////////// DIALOGS ///////////////////////////
                "cmd_dlg_notify",
                "cmd_dlg_iap",
                "cmd_update_client",
                "cmd_screen_building_list",
                "cmd_screen_dungeon",
                "cmd_screen_apply_exp",
                "cmd_screen_training",
                "cmd_screen_trials_tower",
                "cmd_screen_about",
                "cmd_screen_bazaar",
                "cmd_dlg_inbox",
                "cmd_dlg_gold",
                "cmd_dlg_energy",
                "cmd_dlg_platform"
        };
    }

    //
    // Back stack
    //

    private static class Notification {
        /**
         * A snapshot of one handled screen command: cmd_back re-sends these three values
         * unchanged, so the body object is the one originally passed.
         */
        public String name;
        public Object body;
        public String type;

        public Notification(String name, Object body, String type) {
            this.name = name;
            this.body = body;
            this.type = type;
        }
    }
}
