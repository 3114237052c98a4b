/*
 * Inventory tutorial step from "tutorial/inventory_1.json" that highlights the screen's
 * "items_list" widget and calls hide() when its layout is clicked.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.screens.InventoryScreen;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.drataro.inflater.widgets.InflatedWidget;

public class Inventory1Tutorial extends BaseTutorialDialog
{
    private InflatedWidget itemsList;
    
    public Inventory1Tutorial(TutorialDescriptor desc)
    {
        super(desc, "tutorial/inventory_1.json");
    }

    @Override
    public void onRegister()
    {
        // The context must be an InventoryScreen; a screen of any other type makes this cast throw
        // ClassCastException.
        InventoryScreen invScreen = (InventoryScreen) context;

        // Whatever findChildByName returns is cast straight to InflatedWidget and then passed to
        // setFocusItem.
        itemsList = (InflatedWidget) invScreen.findChildByName("items_list");
        
        setFocusItem(itemsList);
        
        layout.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                hide();
            }
        });
    }
}
