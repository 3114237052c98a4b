/*
 * Shows a home-screen tutorial step from "tutorial/home_1.json" once a current quest exists.
 * Registration caches the player and quest proxies and runs init at once if a quest is already
 * present. Otherwise a later "QuestProxyUpdate" notification runs it. init runs at most once and
 * either points at the quests icon or hides straight away.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.HomeScreen;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.QuestProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.drataro.utils.Trace;

public class Home1Tutorial extends BaseTutorialDialog
{
    private PlayerProxy playerProxy;
    private QuestProxy questProxy;
    
    /**
     * Set by the first init call, so later quest updates neither add a second click listener nor
     * hide again.
     */
    private boolean initComplete = false;
    
    public Home1Tutorial(TutorialDescriptor desc)
    {
        super(desc, "tutorial/home_1.json");
    }

    @Override
    public void onRegister()
    {
        super.onRegister();

        playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        
        questProxy = (QuestProxy) facade.retrieveProxy("QuestProxy");
        
        if (questProxy.getCurrent() != null)
        {
            init();
        }
    }

    @Override
    public void handleNotification(String msgName, Object body, String msgType)
    {
        // Relies on onRegister having set questProxy already; while the current quest is still
        // null, init waits for a later update.
        if ("QuestProxyUpdate".equals(msgName) && questProxy.getCurrent() != null)
        {
            init();
        }
    }

    private void init()
    {
        if (initComplete) return;
        initComplete = true;
        
        // Example: progress 1 with a quest that cannot yet complete takes the focus branch, while
        // progress 2, or a completable quest, goes to hide(true).
        if (playerProxy.progress == 1 && !questProxy.getCurrent().canComplete())
        {
            final HomeScreen homeScreen = (HomeScreen) context;
            setFocusItem((WidgetGroup) homeScreen.findChildByName("icon_quests"));
    
            layout.addListener(new ClickListener() {
    
                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    Trace.debug(this, "CLICKED!!");
                    sendNotification("cmd_screen_story");
                    hide(false);
                }                      
            });
        }
        else
        {
            hide(true);
        }
        
    }

    @Override
    public String[] listNotificationInterests()
    {
        return new String[] {
            "QuestProxyUpdate",
        };
    }
}
