/*
 * Home-screen tutorial step from "tutorial/home_2.json" that, for a player at progress 1, points
 * at the quests icon and waits for a click; any other progress calls hide(true) during
 * registration without waiting.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.HomeScreen;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class Home2Tutorial extends BaseTutorialDialog
{
    public Home2Tutorial(TutorialDescriptor desc)
    {
        super(desc, "tutorial/home_2.json");
    }

    @Override
    public void onRegister()
    {
        super.onRegister();
        
        PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");

        if (playerProxy.progress == 1)
        {
            final HomeScreen homeScreen = (HomeScreen) context;
            setFocusItem((WidgetGroup) homeScreen.findChildByName("icon_quests"));

            // The listener sits only on the child actor named "focus", so clicks elsewhere on the
            // layout don't advance; findActor returns null if no such actor exists.
            layout.findActor("focus").addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y)
                {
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
}
