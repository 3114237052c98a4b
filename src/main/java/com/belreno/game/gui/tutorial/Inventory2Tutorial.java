/*
 * Inventory tutorial step from "tutorial/inventory_2.json" that highlights the screen's
 * "right_page" group and calls hide() when its layout is clicked.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.drataro.inflater.AbstractInflaterScreen;

public class Inventory2Tutorial extends BaseTutorialDialog
{
    public Inventory2Tutorial(TutorialDescriptor desc)
    {
        super(desc, "tutorial/inventory_2.json");
    }

    @Override
    public void onRegister()
    {
        // The cast targets only AbstractInflaterScreen, so any inflater-based screen whose
        // "right_page" child is a WidgetGroup works as context, not only the inventory screen.
        AbstractInflaterScreen invScreen = (AbstractInflaterScreen) context;

        WidgetGroup rightPage = (WidgetGroup) invScreen.findChildByName("right_page");
        
        setFocusItem(rightPage);
        
        layout.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hide();
            }
        });
    }
}
