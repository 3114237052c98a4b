/*
 * Player pets tutorial step from "tutorial/player_pets_2.json" that highlights the screen's
 * "family_holder" group and calls hide() when its layout is clicked.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.PlayerPetsScreen;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class PlayerPets2Tutorial extends BaseTutorialDialog
{
    public PlayerPets2Tutorial(TutorialDescriptor desc)
    {
        super(desc, "tutorial/player_pets_2.json");
    }

    @Override
    public void onRegister()
    {
        super.onRegister();
        
        // The context must be a PlayerPetsScreen, and a non-null "family_holder" child must be a
        // WidgetGroup; otherwise a cast throws ClassCastException.
        setFocusItem((WidgetGroup) ((PlayerPetsScreen) context).findChildByName("family_holder"));
        
        layout.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hide();
            }                      
        });
    }
}
