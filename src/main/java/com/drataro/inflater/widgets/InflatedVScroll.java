/*
 * Shows inflated child widgets in a vertical group inside a scroll pane that scrolls only
 * vertically, and lets callers scroll to a fraction of the content or to a given child. The parent
 * constructor inflates children while this class's fields are still null, so they land only in the
 * children list and the constructor loop then moves them into the group. Layout sizes each child
 * and leaves its placement to the vertical group, then sizes the pane to this widget and the group
 * to at least the same height.
 */
package com.drataro.inflater.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.JsonValue;
import com.drataro.inflater.InflaterException;

public class InflatedVScroll extends InflatedWidget {
	private VerticalGroup group = new VerticalGroup();
	private ScrollPane scroll = new ScrollPane(group);

	public InflatedVScroll(JsonValue layout, Skin skin) throws InflaterException {
		super(layout, skin);
		scroll.setScrollingDisabled(true, false);
		// The base addActor attaches the pane directly to this widget, whereas this class's own
		// addActor would put it inside the group.
		super.addActor(scroll);
		for(InflatedWidget widget : children) {
			group.addActor(widget);
		}
	}

	public void scrollTo(float y) {
		scrollTo(y, false);
	}

	/**
	 * The group and pane are validated first so the pane knows its scroll range. When the group is
	 * reversed the fraction is mirrored, so 0.25 becomes 0.75. Passing true jumps there at once
	 * instead of letting the pane animate.
	 */
	public void scrollTo(float y, boolean immediatly) {
		group.validate();
		scroll.validate();
		if(group.getReverse()) {
			scroll.setScrollPercentY(1f - y);
		} else {
			scroll.setScrollPercentY(y);
		}
		if(immediatly) {
			scroll.updateVisualScroll();
		}
		invalidate();
	}

	public void scrollToChild(WidgetGroup child, boolean immediatly) {
		scroll.validate();
		float childHeight = child.getPrefHeight();
		// The floor of 1 prevents division by zero. Example: group height 1000 and child height
		// 200 give maxY 800, so a child at y 300 scrolls to (800-300)/800 = 0.625. Nothing scrolls
		// unless maxY exceeds the pane height.
		float maxY = Math.max(1f, group.getPrefHeight() - childHeight);
		float y = Math.min(child.getY(), maxY);
		if(maxY > scroll.getHeight()) {
			scrollTo(group.getReverse() ? 1f - (maxY - y) / maxY : (maxY - y) / maxY, immediatly);
		}
	}

	public void space(float s) {
		this.space = s;
		// Setting -1 turns off any percentage spacing, so layout uses the fixed value.
		spacePercent = -1f;
		group.space(s);
	}

	public void reverse(boolean v) {
		group.reverse(v);
	}

	@Override
	public void addActor(Actor actor) {
		// The super constructor adds children before the fields are initialized
		if(group != null) {
			group.addActor(actor);
		}
		if(actor instanceof InflatedWidget) {
			if(!children.contains(actor)) {
				children.add((InflatedWidget) actor);
			}
		}
		if(scroll != null) scroll.validate();
	}

	@Override
	public void clearChildren() {
		group.clearChildren();
		children.clear();
	}

	@Override
	public void layout() {
		float width = getWidth();
		float height = getHeight();
		// A spacePercent above -1 is a fraction of this widget's height.
		float s = (spacePercent > -1f ? spacePercent * getHeight() : space);
		group.space(s);

		for(InflatedWidget iw : children) layoutInflatedWidget(width, height, iw);

		scroll.setSize(width, height);
		// The group is at least as tall as the pane, so short content still fills the viewport.
		group.setSize(width, Math.max(group.getPrefHeight(), height));
	}

	@Override
	protected void layoutInflatedWidget(float width, float height, InflatedWidget wid) {
		// Only the size is computed here because the vertical group positions its children. A
		// negative w is an inset, so w -20 in width 300 gives 280.
		float w = (wid.percentW != Float.MAX_VALUE ? wid.percentW * width : wid.w < 0f ? wid.w + width : wid.w);
		float h = (wid.percentH != Float.MAX_VALUE ? wid.percentH * height : wid.h < 0f ? wid.h + height : wid.h);
		wid.setSizeSuper(w, h);
	}

	@Override
	public void parseSpace(String v) {
		super.parseSpace(v);
		invalidate();
	}
}
