/*
 * Shows a loot item's icon, name and description in the inventory editor slot. It has no action
 * button, so notifyAction is never called from here, and setData does not read the player data
 * passed to it.
 */
package com.belreno.game.gui.widgets.inventory;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.LootInfoPlayer;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class DefaultEditWidget extends AbstractEditor
{

    private InflatedWidget icon;
    private InflatedLabel name, description;


    public DefaultEditWidget(Skin skin)
    {
        super("layout/widget_default_editor.json", skin);
        icon = (InflatedWidget) layout.findActor("icon");
        name = (InflatedLabel) layout.findActor("name");
        description = (InflatedLabel) layout.findActor("description");
    }

    @Override
    public void setData(LootInfoPlayer playerdata, LootDescriptor lootDescriptor)
    {
        // The old icon is cleared so repeated setData calls don't stack icons; the new one is
        // fitted to the slot's current size.
        icon.clearChildren();
        icon.addActor(LootWidget.create(lootDescriptor, skin).resize(icon.getWidth(), icon.getHeight()));
        name.setText(lootDescriptor.name);
        description.setText(lootDescriptor.description);
    }
}
