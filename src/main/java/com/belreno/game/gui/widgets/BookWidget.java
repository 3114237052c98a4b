/*
 * Draws a book backdrop behind inflated content: a tiled smoke background, optional left and right
 * page borders, and a central spine image. The constructor reads "center", "leftBorder" and
 * "rightBorder" from the widget's JSON. It inserts each decoration at index 0, so each later
 * insert sits further back: the background is lowest, then the spine, then the borders, then the
 * inflated children. layout places them all after the base layout runs.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.drataro.utils.RepeatDrawable;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.widgets.InflatedWidget;

/**
 * Страницы в книге
 */
public class BookWidget extends InflatedWidget {
	private static final int BORDER_W = 128;
	private static final int CENTER_W = 256;
	/**
	 * Each pad becomes BORDER_W only when its border is shown, narrowing the area that the
	 * background and spine use.
	 */
	private float leftPad = 0;
	private float rightPad = 0;
	private float centerPos = 0.5f;
	private boolean showLeft = true;
	private boolean showRight = true;
	private Image borderLeft;
	private Image borderRight;
	private Image center;
	private Image bg;

	public BookWidget(JsonValue v, Skin skin) throws InflaterException {
		super(v, skin);

		centerPos = v.getFloat("center", centerPos);
		showLeft = v.getBoolean("leftBorder", showLeft);
		showRight = v.getBoolean("rightBorder", showRight);
		
		borderLeft = new Image(createDrawable(skin, "book_border", false, true));
		borderLeft.setScaling(Scaling.stretch);
		if (showLeft) {
			addActorAt(0, borderLeft);
			leftPad = BORDER_W;
		}

		borderRight = new Image(createDrawable(skin, "book_border", false, true));
		borderRight.setScaling(Scaling.stretch);
		if (showRight) {
			addActorAt(0, borderRight);
			rightPad = BORDER_W;
		}

		center = new Image(skin.getDrawable("book_center"));
		center.setScaling(Scaling.stretch);
		addActorAt(0, center);

		bg = new Image(createDrawable(skin, "smoke_bg", true, false));
		bg.setScaling(Scaling.stretch);
		addActorAt(0, bg);
	}

	@Override
	public void layout() {
		super.layout();
		bg.setBounds(leftPad, 0, getWidth() - leftPad - rightPad, getHeight());
		// With x at BORDER_W and a negative width, the left border's bounds run from 128 back to
		// 0.
		borderLeft.setBounds(BORDER_W, 0, -BORDER_W, getHeight());
		borderRight.setBounds(getWidth() - BORDER_W, 0, BORDER_W, getHeight());
		// The spine is centred at centerPos across the padded area. For a width of 1000 with both
		// borders, x is 128 + 0.5 × 744 − 128 = 372, so the spine spans 372 to 628.
		center.setBounds(leftPad + centerPos * (getWidth() - leftPad - rightPad) - CENTER_W / 2, 0, CENTER_W, getHeight());
	}

	private RepeatDrawable createDrawable(Skin skin, String name, boolean x, boolean y) {
		// Tiling direction differs: the smoke tiles horizontally, while the borders tile
		// vertically.
		return new RepeatDrawable(skin.get(name, TextureRegion.class)).setRepeat(x, y);
	}
}
