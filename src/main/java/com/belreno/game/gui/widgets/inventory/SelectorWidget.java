/*
 * Editor panel that shows any loot item's icon, name and description with a select button, and
 * clicking that button passes the shown descriptor to the inherited notifyAction.
 */
package com.belreno.game.gui.widgets.inventory;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.LootInfoPlayer;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class SelectorWidget extends AbstractEditor {
	
	private InflatedWidget icon;
	private InflatedLabel name;
	private InflatedLabel description;

	
	public SelectorWidget(Skin skin) {
		super("layout/widget_select_editor.json", skin);
		
		icon = (InflatedWidget) layout.findActor("icon");
		name = (InflatedLabel) layout.findActor("name");
		description = (InflatedLabel) layout.findActor("description");
	}

	@Override
	public void setData(LootInfoPlayer lootPlayer, LootDescriptor lootDescriptor) {
		final LootDescriptor item = lootDescriptor;
		
		// clearChildren drops the icon left by the previous call before the new one is added,
		// sized to the slot.
		icon.clearChildren();
		icon.addActor(LootWidget.create(lootDescriptor, skin).resize(icon.getWidth(), icon.getHeight()));
		name.setText(lootDescriptor.name);
		description.setText(lootDescriptor.description);
		
		// Clearing first leaves the select button with just one listener, bound to the item shown
		// now.
		layout.findActor("button_select").clearListeners();
		layout.findActor("button_select").addListener(new ClickListener(){

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Calls super.clicked so ClickListener's own click handling still runs before the
				// item is reported.
				super.clicked(event, x, y);
				notifyAction(item);
			}
			
		});
	}

	
}
