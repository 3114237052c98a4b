/*
 * Map tutorial step from "tutorial/map_1.json" that always waits for a click on its layout and
 * then calls hide with a flag fixed at registration.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class Map1Tutorial extends BaseTutorialDialog
{
    public Map1Tutorial(TutorialDescriptor desc)
    {
        super(desc, "tutorial/map_1.json");
    }

    @Override
    public void onRegister()
    {
        super.onRegister();
        
        PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        // Read once here and captured by the listener, so progress changes after registration have
        // no effect; progress 2 gives false, and 3 or more gives true.
        final boolean showNext = playerProxy.progress >= 3;
        
        layout.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hide(showNext);
            }                      
        });
    }
}
