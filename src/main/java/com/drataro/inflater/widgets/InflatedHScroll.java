/*
 * Places child widgets in a horizontally scrolling row: a HorizontalGroup inside a ScrollPane with
 * vertical scrolling disabled. Children are redirected into the inner group. layout sizes each
 * child from its own width and height, which may be percentages of the pane size or negative
 * offsets from it. The group then gets its preferred width, so a row wider than the pane scrolls.
 */
package com.drataro.inflater.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.JsonValue;
import com.drataro.inflater.InflaterException;

public class InflatedHScroll extends InflatedWidget {

	private HorizontalGroup group = new HorizontalGroup();
	private ScrollPane scroll = new ScrollPane(group);

	public InflatedHScroll(JsonValue layout, Skin skin) throws InflaterException {
		super(layout, skin);

		// Only the y axis is disabled, so dragging moves the row sideways.
		scroll.setScrollingDisabled(false, true);

		super.addActor(scroll);

		for (InflatedWidget w : children) {
			group.addActor(w);
		}
	}
	
	public void space(float space) {
		this.space = space;
		// Resetting spacePercent makes this fixed gap win at the next layout over any percentage
		// from the layout.
		this.spacePercent = -1;
		group.space(space);
	}

	@Override
	public void addActor(Actor actor) {
		// group is null while the superclass constructor runs, and the constructor loop adds those
		// early children afterwards.
		if (group != null) {
			group.addActor(actor);
		}
		if (actor instanceof InflatedWidget && !children.contains(actor)) {
			children.add((InflatedWidget) actor);
		}
	}

	@Override
	public void clearChildren() {
		group.clearChildren();
		children.clear();
	}

	@Override
	public void layout() {
		float parentWidth = getWidth();
		float parentHeight = getHeight();
		float actualSpace = 0;
		if (spacePercent > -1) {
			actualSpace = spacePercent * getWidth();
		} else {
			actualSpace = space;
		}
		
		group.space(actualSpace);

		for (InflatedWidget w : children) {
			layoutInflatedWidget(parentWidth, parentHeight, w);
		}
		
		scroll.setSize(parentWidth, parentHeight);
		
		// The group takes the row's preferred width rather than the pane's, which is what gives
		// the pane content to scroll.
		group.setSize(group.getPrefWidth(), parentHeight);
	}

	@Override
	protected void layoutInflatedWidget(float parentWidth, float parentHeight, InflatedWidget w) {
		// With percentW 0.5, a pane 400 wide gives 200. Without a percentage, w -50 gives 350, and
		// a non-negative w is used as is.
		w.setSizeSuper(w.percentW != Float.MAX_VALUE ? w.percentW * parentWidth : w.w < 0 ? w.w + parentWidth : w.w,
				w.percentH != Float.MAX_VALUE ? w.percentH * parentHeight : w.h < 0 ? w.h + parentHeight : w.h);
	}

	@Override
	public void parseSpace(String value) {
		super.parseSpace(value);
		invalidate();
	}	
}
