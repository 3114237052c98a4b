/*
 * Pet info tutorial step loaded from "tutorial/pet_info_4.json" that, after base registration,
 * logs a debug trace and calls hide() whenever its layout is clicked.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.drataro.utils.Trace;

public class PetInfo4Tutorial extends BaseTutorialDialog
{
    public PetInfo4Tutorial(TutorialDescriptor desc)
    {
        super(desc, "tutorial/pet_info_4.json");
    }

    @Override
    public void onRegister()
    {
        super.onRegister();

        // Only a debug trace showing that registration ran; it doesn't affect the flow.
        Trace.debug(this, "onRegister");
        
        layout.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hide();
            }
        });
    }
}
