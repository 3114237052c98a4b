package com.drataro.inflater.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SnapshotArray;
import com.drataro.inflater.InflaterException;

import java.util.Iterator;

/**
 * Items are ordered in a grid from left to right, wrapping to a new row when
 * the width is exceeded. The layout expands vertically to fully display all
 * its children.
 */
public class InflatedHeap extends InflatedWidget {

	private float prefHeight = 0;

	public InflatedHeap(JsonValue layout, Skin skin) throws InflaterException {
		super(layout, skin);

		for (InflatedWidget c : this.children) {
			addActor(c);
		}
	}

	
	@Override
	protected void childrenChanged() {
		super.childrenChanged();
		// This widget's height depends on its children, so ancestors must re-layout.
		invalidateHierarchy();
	}

	@Override
	public float getPrefHeight() {
		// Layout computes prefHeight, so validate first. getHeight() returns this too, ignoring
		// any height set from outside.
		validate();
		return prefHeight;
	}

	@Override
	public float getHeight() {
		return getPrefHeight();
	}

	@Override
	public void layout() {

		float actualSpace = 0;
		if (spacePercent > -1) {
			actualSpace = spacePercent * getWidth();
		} else {
			actualSpace = space;
		}
		
		SnapshotArray<Actor> children = getChildren();
		Iterator<Actor> it = children.iterator();
		float x = actualSpace, y = actualSpace, totalHeight = 0;
		float parentWidth = getWidth();

		while (it.hasNext()) {
			Actor cur = it.next();
			if (cur instanceof WidgetGroup) {
				WidgetGroup a = (WidgetGroup) cur;
				a.setSize(a.getPrefWidth(), a.getPrefHeight());
			}
			// Wraps when the child would pass the right edge. Width 100, space 10, children 40
			// wide: x = 10, 60, then the third wraps.
			if (cur.getWidth() + x > parentWidth) {
				x = actualSpace;
				y = totalHeight;
				// Row height comes from the child that starts the row; taller children later in
				// the same row are not counted.
				totalHeight += cur.getHeight() + actualSpace;
			}
			// The first row gets space above and below the first child.
			if (totalHeight == 0) {
				totalHeight = cur.getHeight() + 2 * actualSpace;
			}
			cur.setPosition(x, y);
			x += cur.getWidth() + actualSpace;
		}

		prefHeight = totalHeight;

		// Fix the children's alignment Y due to the way libgdx handles Y
		// alignment
		for (Actor a : children) {
			// Positions were computed top-down, but scene2d's y grows upward. With prefHeight 100,
			// a child at y 10 and 30 tall moves to y 60.
			a.setY(prefHeight - a.getY() - a.getHeight());
		}
	}

}
