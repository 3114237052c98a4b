/*
 * One inventory grid cell with a loot icon, the item name and a count badge. The item constructor
 * fills all three and starts deselected. The skin-only constructor builds a hidden, empty cell.
 * setCount and setSelected only update the badge and the icon state.
 */
package com.belreno.game.gui.widgets.inventory;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class InventoryItemWidget extends JsonWidget
{

    private LootDescriptor item;
    private LootWidget icon;

    public InventoryItemWidget(Skin skin)
    {
        super("layout/widget_inventory_item.json", skin);
        // Hidden until an item is set, so the skin-only constructor yields an empty slot.
        layout.setVisible(false);
    }

    public InventoryItemWidget(LootDescriptor item, int count, Skin skin)
    {
        this(skin);
        layout.setVisible(true);
        this.item = item;
        layout.setVisible(true);
        InflatedWidget iconbase = (InflatedWidget) layout.findActor("icon");
        icon = LootWidget.create(item, skin);
        icon.resize(iconbase.getWidth(), iconbase.getHeight());
        iconbase.addActor(icon);
        ((InflatedLabel) layout.findActor("name")).setText(item.name);
        setCount(count);
        setSelected(false);
    }

    public LootDescriptor getItem()
    {
        return this.item;
    }

    public void setCount(int c)
    {
        InflatedLabel count = ((InflatedLabel) layout.findActor("count"));
        count.setText(String.valueOf(c));
        // Counts of zero or below hide both the number and its background.
        count.setVisible(c > 0);
        layout.findActor("count_bg").setVisible(c > 0);
    }

    @Override
    public void setSelected(boolean selected)
    {
        icon.setSelected(selected);
        // Selected counts use 1, 207/255 and 121/255, the same tint as the #ffcf79 closed-mail
        // colour; otherwise the count is white.
        if (selected) ((InflatedLabel) layout.findActor("count")).setColor(1f, 207f / 255f, 121f / 255f, 1f);
        else ((InflatedLabel) layout.findActor("count")).setColor(1f, 1f, 1f, 1f);
    }
}
