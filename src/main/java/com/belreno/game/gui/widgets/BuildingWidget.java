/*
 * Shows one entry in a building list by inflating widget_building.json as a child and showing a
 * BuildingType's icon and name. It colours the selector and the name by active and selected state.
 * When the widget's JSON has "src", the constructor fetches that descriptor through BuildProxy.
 * setSelected reads the touchable flag that setActive sets, so setActive must run first; the
 * constructor leaves the entry inactive and unselected.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.BuildProxy;
import com.belreno.game.mvc.vo.BuildingType;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

/**
 * Элемент списка зданий
 */
public class BuildingWidget extends InflatedWidget {
	/**
	 * IDLE colours an entry that is active but not selected, and ACTIVE colours a selected entry.
	 */
	private static final Color IDLE = Color.valueOf("#ffcf79");
	private static final Color ACTIVE = Color.valueOf("#ffffff");

	private InflatedWidget layout;

	public BuildingWidget(JsonValue value, Skin skin) throws InflaterException {
		super(value, skin);
		this.skin = skin;

		WidgetInflater inflater = WidgetInflater.getInstance();
		layout = inflater.inflate("layout/widget_building.json", skin);
		addActor(layout);

		String srcType = value.getString("src", null);
		if (srcType != null) {
			BuildProxy buildProxy = (BuildProxy) GameFacade.getInstance().retrieveProxy("BuildProxy");
			setBuilding(buildProxy.getBuildDescriptor(srcType));
		}

		setActive(false);
		setSelected(false);
	}

	public void setBuilding(BuildingType bt) {
		InflatedImage icon = (InflatedImage)layout.findActor("icon");
		InflatedLabel label = (InflatedLabel)layout.findActor("name");
		if (bt != null) {
			icon.setSource(bt.icon);
			label.setText(bt.name);
		} else {
			// A null descriptor clears the icon and shows the label "unknown".
			icon.setDrawable(null);
			label.setText("unknown");
		}
	}

	public void setActive(boolean active) {
		((InflatedImage)layout.findActor("icon")).setGrayScale(!active);
		((InflatedImage)layout.findActor("selector")).setColor(active ? IDLE:Color.GRAY);
		((InflatedLabel)layout.findActor("name")).setColor(active ? IDLE:Color.GRAY);
		layout.setTouchable(active ? Touchable.enabled:Touchable.disabled);
	}

	public void setSelected(boolean selected) {
		((InflatedImage)layout.findActor("selector")).setColor(selected ? ACTIVE:(layout.getTouchable() == Touchable.enabled ? IDLE:Color.GRAY));
		((InflatedLabel)layout.findActor("name")).setColor(selected ? ACTIVE:(layout.getTouchable() == Touchable.enabled ? IDLE:Color.GRAY));
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		// Keeps the inflated child layout filling the widget whenever its size changes.
		layout.setSize(getWidth(), getHeight());
	}
}
