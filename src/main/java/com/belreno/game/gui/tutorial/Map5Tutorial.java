/*
 * Map tutorial step loaded from "tutorial/map_5.json" that calls hide() whenever its layout is
 * clicked.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class Map5Tutorial extends BaseTutorialDialog
{
    public Map5Tutorial(TutorialDescriptor desc)
    {
        super(desc, "tutorial/map_5.json");
    }
    
    @Override
    public void onRegister()
    {           
        // This onRegister runs no progress check, so the click listener is added for every player.
        layout.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hide();
            }
        });        
    }
}
