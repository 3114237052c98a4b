/*
 * Map tutorial step from "tutorial/map_2.json" whose behaviour depends on player progress, read
 * once at registration.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class Map2Tutorial extends BaseTutorialDialog
{
    public Map2Tutorial(TutorialDescriptor desc)
    {
        super(desc, "tutorial/map_2.json");
    }

    @Override
    public void onRegister()
    {
        super.onRegister();
           
        PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        // There are two thresholds. Example: progress 1 calls hide(false) at once; progress 3
        // waits for a click and then calls hide(false); progress 5 waits and then calls
        // hide(true).
        boolean showLegend = playerProxy.progress >= 3;
        final boolean showNext = playerProxy.progress >= 4;
        
        if (!showLegend)
        {
            // continue
            hide(showNext);
        }
        else
        {
            // The flag is captured at registration, so a later progress change doesn't alter the
            // hide argument.
            layout.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y)
                {
                    hide(showNext);
                }
            });
        }
    }
}
