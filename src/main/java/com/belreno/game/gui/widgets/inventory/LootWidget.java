/*
 * Builds a loot icon from a JSON layout and fills its background, selector and icon drawables from
 * a skin, using either a loot descriptor or a bare icon name. The static create methods return the
 * new widget so callers can chain resize, showCount and showName, since each of these returns
 * this. Selection is shown only by the selector's tint: orange when selected, white otherwise.
 */
package com.belreno.game.gui.widgets.inventory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;

public class LootWidget extends JsonWidget {
	
	public static LootWidget create(LootDescriptor loot, Skin skin){
		return new LootWidget(loot,skin);
	}
	public static LootWidget create(String icon, Skin skin){
		return new LootWidget(icon,skin);
	}
	
	public LootWidget resize(float width, float height){
		setSize(width, height);
		return this;
	}
	
	/**
	 * Only count_bg is made visible here; the count label keeps whatever visibility the layout
	 * gives it, and only its text changes.
	 */
	public LootWidget showCount(int count){
		layout.findActor("count_bg").setVisible(true);
		((InflatedLabel) layout.findActor("count")).setText(String.valueOf(count));
		return this;
	}
	
	public LootWidget showName(String nameString){
		layout.findActor("name").setVisible(true);
		((InflatedLabel) layout.findActor("name")).setText(nameString);
		return this;
	}
	
	/**
	 * Same as the one-argument form, but also tints the name label, so the color stays on the
	 * label after later calls to the other form.
	 */
	public LootWidget showName(String nameString, Color color){
		layout.findActor("name").setVisible(true);
		InflatedLabel name = ((InflatedLabel) layout.findActor("name"));
		name.setText(nameString);
		name.setColor(color);
		return this;
	}
	
	protected LootWidget(LootDescriptor loot, Skin skin) {
		super("layout/widget_loot_icon.json", skin);
		
		((InflatedImage) layout.findActor("bg")).setDrawable(skin.getDrawable(loot.bg));
		((InflatedImage) layout.findActor("selector")).setDrawable(skin.getDrawable(loot.selector));
		
		
		InflatedImage iconWidget = ((InflatedImage) layout.findActor("icon"));
		// Skin.getDrawable throws when the skin has no drawable of that name, so an unknown icon
		// falls back to "item_default"; if that is missing too, the lookup in the catch block
		// throws out of the constructor.
		try {
			iconWidget.setDrawable(skin.getDrawable(loot.icon));	
		} catch (Exception e) {
			iconWidget.setDrawable(skin.getDrawable("item_default"));
		}
		// The descriptor's color tints only the icon, and it applies to whichever drawable was
		// chosen above.
		iconWidget.setColor(loot.color);
		
		// New widgets start unselected, so the selector begins white.
		setSelected(false);
	}

	protected LootWidget(String icon, Skin skin) {
		super("layout/widget_loot_icon.json", skin);
		
		((InflatedImage) layout.findActor("bg")).setDrawable(skin.getDrawable("item_icon"));
		((InflatedImage) layout.findActor("selector")).setDrawable(skin.getDrawable("item_icon"));
		
		
		InflatedImage iconWidget = ((InflatedImage) layout.findActor("icon"));
		try {
			iconWidget.setDrawable(skin.getDrawable(icon));	
		} catch (Exception e) {
			iconWidget.setDrawable(skin.getDrawable("item_default"));
		}
		
		setSelected(false);
	}

	@Override
	public void setSelected(boolean isSelected){
	
		if(isSelected) layout.findActor("selector").setColor(Color.ORANGE);
		else layout.findActor("selector").setColor(Color.WHITE);
	
	}
}
