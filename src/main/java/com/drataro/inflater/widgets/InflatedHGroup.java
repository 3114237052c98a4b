/*
 * Lays child widgets out in a row through an inner HorizontalGroup, which is the only actor added
 * to this widget directly. addActor and clearChildren are redirected to that group while keeping
 * the children list in step. layout sets the gap, sizes each child from its own size and the row
 * height, and hides children that would overflow a fixed width. With no width set, the widget
 * reports the row's preferred width.
 */
package com.drataro.inflater.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.JsonValue;
import com.drataro.inflater.InflaterException;

public class InflatedHGroup extends InflatedWidget {

	private HorizontalGroup group = new HorizontalGroup();

	public InflatedHGroup(JsonValue layout, Skin skin) throws InflaterException {
		super(layout, skin);

		// super.addActor skips the override below, which makes the inner group a real child of
		// this widget.
		super.addActor(group);

		for (InflatedWidget w : children) {
			group.addActor(w);
		}
	}

	@Override
	public void addActor(Actor actor) {
		// group is still null while the superclass constructor runs, since field initialisers run
		// after it returns. Widgets added then only enter children, and the constructor loop moves
		// them into group.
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
	public float getPrefWidth() {
		return group.getPrefWidth();
	}

	@Override
	public float getWidth() {
		float w = super.getWidth();
		// A zero width falls back to the preferred width, so layout sees a parentWidth of zero
		// only when the preferred width is also zero.
		return w == 0 ? getPrefWidth() : w;
	}

	public void reverse(boolean reverse) {
		group.reverse(reverse);
	}
	
	@Override
	public void layout() {
		float parentHeight = getHeight();
		float parentWidth = getWidth();
		float maxWidth = this.w;
		float totalWidth = 0;

		float actualSpace = 0;
		if (spacePercent > -1) {
			// With spacePercent 0.1 and a width of 300, the gap is 30.
			actualSpace = spacePercent * getWidth();
		} else {
			actualSpace = space;
		}

		group.space(actualSpace);

		// Children that do not fit in a fixed width are hidden
		for (InflatedWidget w : children) {
			layoutInflatedWidget(0, parentHeight, w);
			// With width 200, gap 10 and three children 80 wide, the checks are 80, 170 and 260
			// against 200, so only the third child is hidden.
			w.setVisible(parentWidth == 0 || maxWidth == 0 || w.getWidth()+totalWidth <= parentWidth) ;
			totalWidth += w.getWidth() + actualSpace;
		}

		group.setSize(parentWidth == 0 ? group.getPrefWidth() : parentWidth, parentHeight);
	}
	
	@Override
	protected void layoutInflatedWidget(float parentWidth, float parentHeight, InflatedWidget widget) {
		// Height is percentH times the row height when a percentage is set. Otherwise a negative h
		// counts back from the row height, so h -10 in a row 50 high gives 40.
		widget.setSizeSuper(widget.w < 0 ? parentWidth + widget.w : widget.w,
				widget.percentH != Float.MAX_VALUE ? widget.percentH * parentHeight
						: widget.h < 0 ? widget.h + parentHeight : widget.h);
	}
	
	@Override
	public void parseSpace(String value) {
		super.parseSpace(value);
		// invalidate makes the next layout pick up the new gap.
		invalidate();
	}	
}
