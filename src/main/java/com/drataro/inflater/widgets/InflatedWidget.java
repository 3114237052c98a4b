/*
 * Builds a widget from a JSON layout: the constructor passes each recognised scalar property to
 * setProp, inflates every entry under "children" through the shared inflater and adds it, then
 * sets touchability. Each dimension in params is absolute, a negative inset from the parent, or a
 * percentage, with NO_DIM marking an unset percentage. layout() resolves these against this
 * widget's size for every tracked child. The public setters record explicit values and clear
 * percentages, while setSizeSuper and setPositionSuper move the actor without touching params. The
 * children list tracks only InflatedWidget children.
 */
package com.drataro.inflater.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.JsonValue;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.WidgetMeasures;
import com.drataro.inflater.WidgetParams;

import java.util.ArrayList;
import java.util.List;

public class InflatedWidget extends WidgetParams {

	/**
	 * Sentinel meaning no percentage is set; it is compared with != throughout.
	 */
	public static final float NO_DIM = Float.MAX_VALUE;

	protected Skin skin;
	/**
	 * Set to this by both constructors; the layout code reads dimensions through it.
	 */
	private WidgetParams params;
	protected List<InflatedWidget> children;
	/**
	 * Reused by measure(), so each call overwrites the bounds returned by the previous call.
	 */
	public final WidgetMeasures measures = new WidgetMeasures();

	private String id;

	/**
	 * Creates a widget without a JSON layout.
	 */
	protected InflatedWidget(Skin skin) {
		this.skin = skin;
		initDefaultValues();
		children = new ArrayList<InflatedWidget>();
		params = this;
	}

	/**
	 * Subclass addActor overrides run during this constructor before the subclass's own fields are
	 * initialised.
	 */
	public InflatedWidget(JsonValue layout, Skin skin) throws InflaterException {
		initDefaultValues();
		this.skin = skin;
		WidgetInflater inflater = WidgetInflater.getInstance();
		this.id = layout.has("id") ? layout.getString("id") : null;
		setName(getId());
		setTransform(false);
		params = this;
		for(JsonValue v = layout.child; v != null; v = v.next) {
			// Arrays are skipped, and only names in FIELDS are applied, as strings.
			if(!v.isArray() && WidgetParams.FIELDS.contains(v.name)) {
				setProp(v.name, v.asString());
			}
		}
		// The list must exist before children are inflated, because addActor appends to it.
		children = new ArrayList<InflatedWidget>();
		if(layout.has("children")) {
			for(JsonValue child = layout.get("children").child; child != null; child = child.next) {
				addActor(inflater.inflate(child, skin));
			}
		}
		updateTouchable();
	}

	protected void initDefaultValues() {

	}

	public String getId() {
		return id;
	}

	@Override
	public float getPrefWidth() {
		// Example: percentW 0.5 in a parent 400 wide gives 200, and w -30 gives 370. With no
		// parent the raw w is returned.
		float w = params.w;
		Group parent = getParent();
		if(params.percentW != NO_DIM && parent != null) {
			w = (params.percentW * parent.getWidth());
		} else if(params.w < 0f && parent != null) {
			w += parent.getWidth();
		}
		return w;
	}

	@Override
	public float getPrefHeight() {
		float h = params.h;
		Group parent = getParent();
		if(params.percentH != NO_DIM && parent != null) {
			h = (params.percentH * parent.getHeight());
		} else if(params.h < 0f && parent != null) {
			h += parent.getHeight();
		}
		return h;
	}

	@Override
	public void setX(float x) {
		params.x = x;
		params.percentX = NO_DIM;
		// An explicit x also pins alignment to the start edge.
		params.alignX = "start";
		super.setX(x);
	}

	@Override
	public void setY(float y) {
		params.y = y;
		params.percentY = NO_DIM;
		params.alignY = "start";
		super.setY(y);
	}

	/**
	 * With "end" alignment, layout measures y from the parent's top edge down to the widget's top.
	 */
	public void setEndY(float y) {
		params.y = y;
		params.percentY = NO_DIM;
		params.alignY = "end";
		super.setY(y);
	}

	@Override
	public void setWidth(float w) {
		params.w = w;
		params.percentW = NO_DIM;
		super.setWidth(w);
	}

	@Override
	public void setHeight(float h) {
		params.h = h;
		params.percentH = NO_DIM;
		super.setHeight(h);
	}

	@Override
	public void setSize(float w, float h) {
		params.w = w;
		params.h = h;
		params.percentW = NO_DIM;
		params.percentH = NO_DIM;
		super.setSize(w, h);
	}

	@Override
	public void setPosition(float x, float y) {
		params.x = x;
		params.y = y;
		params.percentX = NO_DIM;
		params.percentY = NO_DIM;
		params.alignX = "start";
		params.alignY = "start";
		super.setPosition(x, y);
	}

	/**
	 * True records the bounds in params; false only moves the actor, so percentages survive.
	 */
	public void setBounds(float x, float y, float width, float height, boolean layout) {
		if(layout) setBounds(x, y, width, height);
		else super.setBounds(x, y, width, height);
	}

	@Override
	public void setBounds(float x, float y, float width, float height) {
		params.x = x;
		params.y = y;
		params.w = width;
		params.h = height;
		params.percentX = NO_DIM;
		params.percentY = NO_DIM;
		params.percentW = NO_DIM;
		params.percentH = NO_DIM;
		params.alignX = "start";
		params.alignY = "start";
		super.setBounds(x, y, width, height);
	}

	@Override
	public void addActor(Actor actor) {
		super.addActor(actor);
		if(actor instanceof InflatedWidget) {
			if(!children.contains(actor)) {
				children.add((InflatedWidget) actor);
			}
		}
	}

	@Override
	public boolean removeActor(Actor actor) {
		if(actor instanceof InflatedWidget) {
			if(children.contains(actor)) {
				children.remove(actor);
			}
		}
		return super.removeActor(actor);
	}

	@Override
	public void addActorAt(int index, Actor actor) {
		super.addActorAt(index, actor);
		if(actor instanceof InflatedWidget) {
			if(!children.contains(actor)) {
				// The actor index counts every actor, so count only inflated children ahead of it.
				int pos = 0;
				// Example: with actors [label, A, button, B] and B inserted at index 3, only A is
				// tracked ahead of B, so B goes to position 1.
				for(int i = 0; i < getChildren().size && getChildren().get(i) != actor; i++) {
					if(children.contains(getChildren().get(i))) pos++;
				}
				children.add(pos, (InflatedWidget) actor);
			}
		}
	}

	@Override
	public void clearChildren() {
		super.clearChildren();
		children.clear();
	}

	/**
	 * Computes bounds into measures without moving the actor, then recurses with this widget's own
	 * size. Example: alignX "end" with parentW 400, x 10 and w 100 gives x 290; "center" with x 0
	 * gives 150.
	 */
	public WidgetMeasures measure(float parentW, float parentH) {
		float w = (percentW != NO_DIM ? percentW * parentW : this.w < 0f ? this.w + parentW : this.w);
		float h = (percentH != NO_DIM ? percentH * parentH : this.h < 0f ? this.h + parentH : this.h);
		float x = (percentX != NO_DIM ? percentX * parentW : this.x);
		if("end".equals(alignX)) x = parentW - x - w;
		else if("center".equals(alignX)) x += (parentW - w) * 0.5f;
		float y = (percentY != NO_DIM ? percentY * parentH : this.y);
		if("end".equals(alignY)) y = parentH - y - h;
		else if("center".equals(alignY)) y += (parentH - h) * 0.5f;
		measures.setBounds(x, y, w, h);

		for(InflatedWidget wid : children) wid.measure(w, h);

		return measures;
	}

	@Override
	public void layout() {
		super.layout();
		float w = getWidth();
		float h = getHeight();
		for(InflatedWidget wid : children) layoutInflatedWidget(w, h, wid);
	}

	protected void layoutInflatedWidget(float parentW, float parentH, InflatedWidget wid) {
		// The child's params are read, not this widget's.
		WidgetParams params = wid.params;
		float w = (params.percentW != NO_DIM ? params.percentW * parentW : params.w < 0f ? params.w + parentW : params.w);
		float h = (params.percentH != NO_DIM ? params.percentH * parentH : params.h < 0f ? params.h + parentH : params.h);
		// setSizeSuper keeps the resolved size out of params, so percentages and insets are
		// applied again on the next layout.
		wid.setSizeSuper(w, h);
		float x = (params.percentX != NO_DIM ? params.percentX * parentW : params.x);
		// Uses the width just applied by the sizing step above.
		if("end".equals(params.alignX)) x = parentW - x - wid.getWidth();
		else if("center".equals(params.alignX)) x += (parentW - wid.getWidth()) * 0.5f;
		float y = (params.percentY != NO_DIM ? params.percentY * parentH : params.y);
		if("end".equals(params.alignY)) y = parentH - y - wid.getHeight();
		else if("center".equals(params.alignY)) y += (parentH - wid.getHeight()) * 0.5f;
		wid.setPositionSuper(x, y);
	}

	void setSizeSuper(float w, float h) {
		super.setSize(w, h);
	}

	void setPositionSuper(float x, float y) {
		super.setPosition(x, y);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// A disabled widget is drawn with the grayscale shader, and the previous shader is
		// restored afterwards.
		if(!enabled) {
			ShaderProgram psh = batch.getShader();
			batch.setShader(WidgetInflater.getInstance().grayScaleShader);
			super.draw(batch, parentAlpha);
			batch.setShader(psh);
		} else {
			super.draw(batch, parentAlpha);
		}
	}

	@Override
	public void setRotation(float degrees) {
		// Rotation only renders with transform on, so angles within 0.01 degrees of zero switch it
		// off.
		if(Math.abs(degrees) > 0.01f) setTransform(true);
		else setTransform(false);
		super.setRotation(degrees);
	}

	@Override
	public void clearListeners() {
		super.clearListeners();
		for(InflatedWidget wid : children) {
			wid.clearListeners();
		}
	}

	@Override
	public void parseVisible(String v) {
		super.parseVisible(v);
		setVisible(visible);
	}

	@Override
	public void parseEnabled(String v) {
		super.parseEnabled(v);
		updateTouchable();
	}

	@Override
	public void parseX(String v) {
		super.parseX(v);
		// Position and size changes affect the parent's layout, so the hierarchy is invalidated;
		// anchor and angle changes invalidate only this widget.
		invalidateHierarchy();
	}

	@Override
	public void parseY(String v) {
		super.parseY(v);
		invalidateHierarchy();
	}

	@Override
	public void parseAncorX(String v) {
		super.parseAncorX(v);
		invalidate();
	}

	@Override
	public void parseAncorY(String v) {
		super.parseAncorY(v);
		invalidate();
	}

	@Override
	public void parseAngle(String v) {
		super.parseAngle(v);
		invalidate();
	}

	@Override
	public void parseWidth(String v) {
		super.parseWidth(v);
		invalidateHierarchy();
	}

	@Override
	public void parseHeight(String v) {
		super.parseHeight(v);
		invalidateHierarchy();
	}

	@Override
	public void parseAlignX(String v) {
		super.parseAlignX(v);
		invalidateHierarchy();
	}

	@Override
	public void parseAlignY(String v) {
		super.parseAlignY(v);
		invalidateHierarchy();
	}

	@Override
	public void parseClickable(String v) {
		super.parseClickable(v);
		updateTouchable();
	}

	/**
	 * If enabled but not clickable, the widget passes touches to its children only; if disabled,
	 * it takes none.
	 */
	private void updateTouchable() {
		if(enabled) {
			setTouchable(clickable ? Touchable.enabled : Touchable.childrenOnly);
		} else {
			setTouchable(Touchable.disabled);
		}
	}

	/**
	 * Example: 3725 gives "01:02:05". The hour part is omitted under an hour, so 125 gives
	 * "02:05".
	 */
	public static String timeHHMMSS(int seconds) {
		int hour = seconds / 3600;
		int min = (seconds - hour * 3600) / 60;
		int sec = (seconds - hour * 3600 - min * 60);
		return "" + (hour < 1 ? "" : (hour < 10 ? "0" : "") + hour + ":") + (min < 1 ? "00:" : (min < 10 ? "0" : "") + min + ":") + (sec < 1 ? "00" : (sec < 10 ? "0" : "") + sec);
	}
}
