/*
 * Binds a user-stats widget to the player and quest proxies and turns taps on its five icons into
 * navigation notifications. Assigning a widget carries the opened state over from the previous
 * widget and clears the old icons' listeners. It then refreshes the nick, level, avatar,
 * unread-inbox badge and quest badge, and attaches fresh listeners. PlayerProxyUpdate and
 * QuestProxyUpdate notifications refresh the matching parts. The icon notifications are commands
 * that the root mediator handles, such as the inventory, pets, building list, inbox and story
 * screens.
 */
package com.belreno.game.mvc.mediator;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.UserStatsWidget;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.QuestProxy;
import com.drataro.inflater.widgets.InflatedLabel;

import com.drataro.mvc.patterns.mediator.Mediator;

public class UserStatsMediator extends Mediator {

    public static final String NAME = "UserStatsMediator";

    private PlayerProxy playerProxy;
    private UserStatsWidget userStatsWidget;
    /**
     * Starts true, so the first widget opens; after that it holds the state read from the widget
     * being replaced.
     */
    private boolean lastOpenedState = true;

    public UserStatsMediator() {
        super(NAME, null);
    }

    @Override
    public void setViewComponent(Object viewComponent) {
        // The state is saved and the listeners are stripped before the swap. Otherwise the old
        // widget's icons would keep sending navigation commands, and its open state would be lost.
        // clearListeners removes every listener on each icon, not only the ones added here.
        if (userStatsWidget != null) {
            lastOpenedState = userStatsWidget.getOpened();
            userStatsWidget.findActor("icon_items").clearListeners();
            userStatsWidget.findActor("icon_pets").clearListeners();
            userStatsWidget.findActor("icon_tower").clearListeners();
            userStatsWidget.findActor("icon_inbox").clearListeners();
            userStatsWidget.findActor("icon_quests").clearListeners();
        }
        super.setViewComponent(viewComponent);
        userStatsWidget = (UserStatsWidget) viewComponent;
        if (userStatsWidget != null) {
            userStatsWidget.setOpened(lastOpenedState);
        }
        // Both refreshes come before the listeners are attached; each tolerates a null widget.
        updateWidget();
        updateQuestIndicator();

        if (userStatsWidget != null) {
            // Each tap sends a command name with no body. cmd_screen_story is network-only in the
            // root mediator, so with no network that icon shows the network error instead.
            userStatsWidget.findActor("icon_items").addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    facade.sendNotification("cmd_screen_inventory");
                }
            });
            userStatsWidget.findActor("icon_pets").addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    facade.sendNotification("cmd_screen_player_pets");
                }
            });
            userStatsWidget.findActor("icon_tower").addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    facade.sendNotification("cmd_screen_building_list");
                }
            });
            userStatsWidget.findActor("icon_inbox").addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    facade.sendNotification("cmd_dlg_inbox");
                }
            });
            userStatsWidget.findActor("icon_quests").addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    facade.sendNotification("cmd_screen_story");
                }
            });
        }
    }

    @Override
    public void handleNotification(String name, Object data, String type) {
        switch (name) {
            case "PlayerProxyUpdate":
                updateWidget();
                break;
            case "QuestProxyUpdate":
                updateQuestIndicator();
                break;
        }
    }

    @Override
    public void onRegister() {
        super.onRegister();
        playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // Nulling the proxy too means updateWidget must not run after removal with a widget set,
        // since it reads the proxy without a check.
        userStatsWidget = null;
        playerProxy = null;
    }


    @Override
    public String[] listNotificationInterests() {
        return new String[]{"PlayerProxyUpdate", "QuestProxyUpdate"};
    }

    private void updateWidget() {
        if (userStatsWidget != null) {
            userStatsWidget.setData(
                    playerProxy.nick,
                    playerProxy.level,
                    playerProxy.getAvatar()
            );
            // The badge background and text are shown only for a positive count; the text is still
            // set when hidden, so a count of 0 leaves "0" invisible.
            userStatsWidget.findActor("inbox_count_bg").setVisible(playerProxy.unreadInbox > 0);

            InflatedLabel inboxCountLabel = (InflatedLabel) userStatsWidget.findActor("inbox_count_text");
            inboxCountLabel.setVisible(playerProxy.unreadInbox > 0);
            inboxCountLabel.setText(String.valueOf(playerProxy.unreadInbox));
        }
    }

    private void updateQuestIndicator() {
        // The quest proxy is looked up on every call rather than cached, so the badge is skipped
        // while that proxy is not registered.
        QuestProxy questProxy = (QuestProxy) facade.retrieveProxy("QuestProxy");
        if (userStatsWidget != null && questProxy != null) {
            int count = questProxy.getCanCompleteCount();
            // For example, a count of 3 shows the background and the text "3"; a count of 0 hides
            // both.
            userStatsWidget.findActor("quest_count_bg").setVisible(count > 0);

            InflatedLabel questLabel = (InflatedLabel) userStatsWidget.findActor("quest_count_text");
            questLabel.setVisible(count > 0);
            questLabel.setText(String.valueOf(count));
        }
    }
}
