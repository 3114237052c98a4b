/*
 * PvP maker tutorial step loaded from "tutorial/pvp_maker_1.json" that, after base registration,
 * calls hide() whenever its layout is clicked.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class PvpMaker1Tutorial extends BaseTutorialDialog
{
    public PvpMaker1Tutorial(TutorialDescriptor desc)
    {
        super(desc, "tutorial/pvp_maker_1.json");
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
