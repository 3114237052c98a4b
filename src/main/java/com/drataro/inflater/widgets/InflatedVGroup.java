/*
 * Stacks child widgets vertically in a VerticalGroup that is this widget's single direct child.
 * addActor sends actors into that group and records each new InflatedWidget in children. layout
 * sizes every child from this widget's width. It hides any child whose bottom would pass a fixed
 * height, and with height 0 the group's preferred height is used.
 */
package com.drataro.inflater.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.JsonValue;
import com.drataro.inflater.InflaterException;

/**
 * Vertical group widget
 */

public class InflatedVGroup extends InflatedWidget {
	private VerticalGroup group;
	
	public InflatedVGroup(JsonValue data, Skin skin) throws InflaterException {
		super(data, skin);
		group = new VerticalGroup();
		group.space(space);
		// super.addActor is needed because the overridden addActor would try to put the group
		// inside itself.
		super.addActor(group);
		// Moves the child widgets collected in children during construction into the group.
		for (InflatedWidget wd : children)
			group.addActor(wd);
	}
	
	@Override
	public void addActor(Actor actor) {
		// Before the group exists the actor is only recorded in children; the constructor adds it
		// to the group later.
		if (group != null) group.addActor(actor);
		if (!(actor instanceof InflatedWidget)) return;
		// A widget that is already recorded is not added to children a second time.
		if (!children.contains(actor))
			children.add((InflatedWidget) actor);
	}
	
	@Override
	public void clearChildren() {
		// Only the group's contents are cleared; the group itself stays attached to this widget.
		group.clearChildren();
		children.clear();
	}
	
	@Override
	public float getPrefHeight() {
		return group.getPrefHeight();
	}
	
	@Override
	public float getHeight() {
		float val = super.getHeight();
		// A height of 0 means the height comes from the content.
		return val == 0 ? group.getPrefHeight() : val;
	}
	
	public void reverse(boolean val) {
		group.reverse(val);
	}
	
	@Override
	public void layout () {
		float thisHeight = getHeight();
		float thisWidth = getWidth();
		// A spacePercent above -1 is a fraction of the height; e.g. 0.05 with height 400 gives 20
		// px between children.
		float innerSpace = spacePercent > -1 ? spacePercent * getHeight() : space;
		group.space(innerSpace);
		float offsetY = 0;
		for (InflatedWidget wd : children) {
			layoutInflatedWidget(thisWidth, 0, wd);
			// e.g. height 100, children 40 px high and spacing 10: offsets 0 and 50 fit, the third
			// child at 100 + 40 exceeds 100 and is hidden.
			wd.setVisible(thisHeight == 0 || (wd.getHeight() + offsetY) <= thisHeight);
			offsetY += wd.getHeight() + innerSpace;
		}
		group.setSize(thisWidth, thisHeight == 0 ? group.getPrefHeight() : thisHeight);
	}
	
	@Override
	protected void layoutInflatedWidget(float thisWidth, float thisHeight, InflatedWidget wd) {
		// percentW is a fraction of the parent width, and a negative w is subtracted from it; e.g.
		// w -20 in 300 gives 280.
		float wdWidth = wd.percentW != Float.MAX_VALUE ?
			wd.percentW * thisWidth :
			wd.w < 0 ? wd.w + thisWidth : wd.w;
		float wdHeight = wd.h < 0 ? thisHeight + wd.h : wd.h;
		wd.setSizeSuper(wdWidth, wdHeight);
	}

	@Override
	public void parseSpace(String data) {
		super.parseSpace(data);
		// The new spacing takes effect at the next layout, where group.space is set.
		invalidate();
	}
}
