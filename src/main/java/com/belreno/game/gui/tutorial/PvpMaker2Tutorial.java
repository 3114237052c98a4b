/*
 * PvP maker tutorial step from "tutorial/pvp_maker_2.json" that highlights the screen's "global"
 * group and calls hide() when its layout is clicked.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.PvpMakerScreen;
import com.belreno.game.mvc.vo.TutorialDescriptor;

public class PvpMaker2Tutorial extends BaseTutorialDialog
{
    public PvpMaker2Tutorial(TutorialDescriptor desc)
    {
        super(desc, "tutorial/pvp_maker_2.json");
    }

    @Override
    public void onRegister()
    {
        super.onRegister();
        
        // The context must be a PvpMakerScreen, and a non-null "global" child must be a
        // WidgetGroup; otherwise a cast throws ClassCastException.
        setFocusItem((WidgetGroup) ((PvpMakerScreen) context).findChildByName("global"));
        
        layout.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hide();
            }                      
        });
    }
}
