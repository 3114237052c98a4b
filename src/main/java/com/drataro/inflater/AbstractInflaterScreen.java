/*
 * Base screen for subclasses that add layouts with addInflatedWidget, which inflates them through
 * the WidgetInflater singleton. show attaches the kept layouts to the stage root and hide empties
 * the root. Each frame the stage is drawn first and then updated.
 */
package com.drataro.inflater;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.drataro.inflater.widgets.InflatedWidget;
import com.drataro.utils.Trace;

/**
 * Screen that keeps its inflated widgets and puts them on the stage while shown.
 * Only widgets currently on the stage are resized.
 */
public abstract class AbstractInflaterScreen extends ScreenAdapter {
	protected boolean shown = false;
	protected Array<InflatedWidget> widgets = new Array<>(8);
	protected Stage stage;

	private float aspectRatio;

	public AbstractInflaterScreen(Stage stage) {
		this.stage = stage;

		// The ratio is always the long side over the short side, whatever the orientation, so an
		// 800x1600 stage and a 1600x800 stage both give 2.0.
		float w, h;
		if (stage.getWidth() > stage.getHeight()) {
			w = stage.getWidth();
			h = stage.getHeight();
		} else {
			w = stage.getHeight();
			h = stage.getWidth();
		}

		this.aspectRatio = w / h;
	}

	@SuppressWarnings("unchecked")
	public <T extends Actor> T findChildByName(String name) {
		if (stage != null && stage.getRoot() != null) {
			Actor find = stage.getRoot().findActor(name);
			if (find != null)
				return (T) find;
		}

		if (widgets != null) {
			for (InflatedWidget widget : widgets) {
				Actor find = widget.findActor(name);
				if (find != null)
					return (T) find;
			}
		}

		return null;
	}

	@Override
	public void render(float delta) {
		stage.draw();
		stage.act(delta);
	}

	@Override
	public void show() {
		Trace.debug(this, "show()");
		super.show();
		shown = true;

		if (stage == null)
			return;

		for (InflatedWidget iw : widgets) {
			stage.getRoot().addActor(iw);
		}
	}

	@Override
	public void hide() {
		Trace.debug(this, "hide()");
		super.hide();
		shown = false;
		// Removes every child of the root, including actors that are not in widgets. The list
		// itself is kept for the next show.
		stage.getRoot().clearChildren();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);

		for (Actor actor : stage.getActors())
			if (actor instanceof InflatedWidget)
				resizeInflatedWidgets((InflatedWidget) actor);
	}

	@Override
	public void dispose() {
		super.dispose();

		widgets.clear();
		widgets = null;
		stage = null;
	}

	public void setDebugDraw(boolean enabled) {
		stage.setDebugAll(enabled);
	}

	private void resizeInflatedWidgets(InflatedWidget inf) {
		// Float.MAX_VALUE marks an unset percentage. Without one, the size falls back to a
		// positive fixed value and then to the whole stage. With percentW 0.5 on an 800-wide
		// stage, the width is 400.
		float w = inf.percentW != Float.MAX_VALUE ? stage.getWidth() * inf.percentW : inf.w > 0 ? inf.w : stage.getWidth();
		float h = inf.percentH != Float.MAX_VALUE ? stage.getHeight() * inf.percentH : inf.h > 0 ? inf.h : stage.getHeight();
		float x = inf.percentX != Float.MAX_VALUE ? stage.getWidth() * inf.percentX : inf.x;
		float y = inf.percentY != Float.MAX_VALUE ? stage.getHeight() * inf.percentY : inf.y;

		inf.setBounds(x, y, w, h, false);
	}

	private void handleIphoneX(InflatedWidget iw) {
		InflatedWidget target = iw.findActor("iphonex");
		if (target != null) {
			// When the ratio is below 2:1, an actor named "iphonex" in the layout is set to full
			// width.
			if (aspectRatio < 2f)
				target.parseWidth("100%");
		}
	}

	protected InflatedWidget addInflatedWidget(String assetLayout, Skin skin) {
		WidgetInflater inflater = WidgetInflater.getInstance();
		try {
			InflatedWidget iw = inflater.inflate(assetLayout, skin, true);
			widgets.add(iw);

			// While the screen is hidden, the widget only joins the list, and show attaches it
			// later.
			if (shown && stage.getRoot() != null)
				stage.getRoot().addActor(iw);

			handleIphoneX(iw);

			return iw;
		} catch (Exception exc) {
			Trace.debug(this, exc.toString());
			exc.printStackTrace();
		}

		return null;
	}

	protected void removeInflatedWidget(InflatedWidget widget) {
		widgets.removeValue(widget, true);
		widget.remove();
	}
}
