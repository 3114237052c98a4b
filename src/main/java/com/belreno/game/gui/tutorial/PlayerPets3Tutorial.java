/*
 * Player pets tutorial step loaded from "tutorial/player_pets_3.json" that, after base
 * registration, calls hide() whenever its layout is clicked.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class PlayerPets3Tutorial extends BaseTutorialDialog
{
    public PlayerPets3Tutorial(TutorialDescriptor desc)
    {
        super(desc, "tutorial/player_pets_3.json");
    }

    @Override
    public void onRegister()
    {
        super.onRegister();
        
        // libGDX calls clicked only after a press and release both land over the layout.
        layout.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hide();
            }                      
        });
    }
}
