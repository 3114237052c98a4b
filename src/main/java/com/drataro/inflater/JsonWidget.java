/*
 * Scene2d group that wraps one layout inflated from a JSON asset, forwarding size changes,
 * preferred size and layout passes to it.
 */
package com.drataro.inflater;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.drataro.inflater.widgets.InflatedWidget;

public class JsonWidget extends WidgetGroup {
	protected Skin skin;
	protected InflatedWidget layout;

	public JsonWidget(String asset, Skin skin) {
		this.skin = skin;

		layout = WidgetInflater.getInstance().inflate(asset, skin);
		// Packs the layout to its preferred size before adding it as a child.
		layout.pack();
		addActor(layout);
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		layout.setWidth(width);
	}

	@Override
	public void setHeight(float height) {
		super.setHeight(height);
		layout.setHeight(height);
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		layout.setSize(width, height);
	}

	@Override
	public void setBounds(float x, float y, float width, float height) {
		super.setBounds(x, y, width, height);
		// Only the size is forwarded: the position stays on this group, and the child keeps its
		// local placement.
		layout.setSize(width, height);
	}

	public InflatedWidget getLayout() {
		return layout;
	}

	public void setSelected(boolean value) {
	}

	@Override
	public float getPrefWidth() {
		// The preferred size is read from the layout's w and h fields, not measured from its
		// content.
		return layout.w;
	}

	@Override
	public float getPrefHeight() {
		return layout.h;
	}

	@Override
	public void layout() {
		layout.layout();
	}
}
