/*
 * Map tutorial step from "tutorial/map_4.json" that waits for a click only for players at progress
 * 4 or higher.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class Map4Tutorial extends BaseTutorialDialog
{
    public Map4Tutorial(TutorialDescriptor desc)
    {
        super(desc, "tutorial/map_4.json");
    }

    @Override
    public void onRegister()
    {
        super.onRegister();
           
        PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        // Example: progress 3 gives false, so hide() runs during registration and no listener is
        // added; progress 4 gives true, so the dialog stays until its layout is clicked.
        boolean showDialog = playerProxy.progress >= 4;
        
        if (!showDialog)
        {
            // continue
            hide();
        }
        else
        {
            layout.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    hide();
                }
            });        
        }
    
    }
}
