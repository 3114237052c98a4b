/*
 * Editor for an experience item that shows its icon, name and description and an always-visible
 * apply button. The button hands the item to the action callback. Each setData call replaces the
 * button's listener, so only the latest item is reported.
 */
package com.belreno.game.gui.widgets.inventory;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.LootInfoPlayer;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class ExpEditWidget extends AbstractEditor
{

    private InflatedWidget icon;
    private InflatedLabel name, description;
    private InflatedImageButton buttonApply;

    public ExpEditWidget(Skin skin)
    {
        super("layout/widget_exp_editor.json", skin);
        icon = (InflatedWidget) layout.findActor("icon");
        name = (InflatedLabel) layout.findActor("name");
        description = (InflatedLabel) layout.findActor("description");
        buttonApply = (InflatedImageButton) layout.findActor("button_apply");
    }

    @Override
    public void setData(LootInfoPlayer player, final LootDescriptor item)
    {
        icon.clearChildren();
        icon.addActor(LootWidget.create(item, skin).resize(icon.getWidth(), icon.getHeight()));
        name.setText(item.name);
        description.setText(item.description);
        buttonApply.clearListeners();
        buttonApply.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Unchecked first so the button does not stay pressed after the click.
                buttonApply.setChecked(false);
                notifyAction(item);
            }
        });
        buttonApply.setVisible(true);
    }
}
