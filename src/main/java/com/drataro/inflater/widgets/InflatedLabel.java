/*
 * Draws text straight from a skin font through a GlyphLayout, with no child label. With no width
 * set (w is 0 and percentW holds the Float.MAX_VALUE unset marker) the width follows the text, and
 * height works the same way. Every text, colour, size or attribute change goes through changed(),
 * which re-measures the text and invalidates the layout hierarchy. The constructor switches this
 * on at its end. layout() places the text block by its alignment, and draw() feeds the parent
 * alpha into the text colour.
 */
package com.drataro.inflater.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.StringBuilder;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.WidgetInflater;

/*
 * label
 *
 * attributes:
 * lines, style
 */

public class InflatedLabel extends InflatedWidget {
	private static final String ELLIPSIS = "...";

	private StringBuilder formatText = new StringBuilder();
	private BitmapFont font;
	private GlyphLayout layout = new GlyphLayout();
	private StringBuilder rawText;
	private boolean autoWidth = false;
	private boolean autoHeight = false;
	/**
	 * Lets getPrefWidth and getPrefHeight measure lazily on the first call.
	 */
	private boolean sizeInvalid = true;
	/**
	 * changed() does nothing until the constructor's end, since font and rawText are unset before
	 * that.
	 */
	private boolean initComplete = false;
	/**
	 * Text as last set, without the hint; rawText holds what is actually measured and drawn.
	 */
	private String textVal = "";
	private String hint = "";
	private float alpha = 1;
	private float textX;
	private float textY;
	private float textW;
	private float textH;

	public InflatedLabel(JsonValue data, Skin skin) throws InflaterException {
		super(data, skin);
		autoWidth = w == 0 && percentW == Float.MAX_VALUE;
		autoHeight = h == 0 && percentH == Float.MAX_VALUE;
		font = skin.getFont(style != null ? style : "default");
		rawText = text != null ? new StringBuilder(text) : new StringBuilder();
		initComplete = true;
		changed();
	}

	public String getText() {
		return textVal;
	}

	public void enableColorMarkup(boolean val) {
		// The flag is set on the font's data, so it affects every use of that font object.
		font.getData().markupEnabled = val;
		changed();
	}

	public void setText(CharSequence text) {
		rawText.setLength(0);
		this.textVal = text == null ? "" : text.toString();
		// Empty text shows the hint instead, while getText still returns "". setHint does not
		// re-measure, so a new hint shows on the next setText.
		String val = this.textVal.length() < 1 ? hint : this.textVal;
		rawText.append(WidgetInflater.getInstance().processString(val));
		changed();
	}

	public void setText(CharSequence text, Object... args) {
		rawText.setLength(0);
		// Formats with args and does not pass the result through processString, unlike the other
		// setText.
		this.textVal = text == null ? "" : WidgetInflater.getInstance().formatString(text.toString(), args);
		String val = this.textVal.length() < 1 ? hint : this.textVal;
		rawText.append(val);
		changed();
	}

	public void setHint(String value) {
		hint = value != null ? value : "";
	}

	public void setAlpha(float val) {
		// draw calls this on every frame with parentAlpha, so text is re-measured only when the
		// alpha actually changes.
		if (alpha != val) {
			alpha = val;
			color.a = alpha;
			changed();
		}
	}

	@Override
	public void setColor(Color val) {
		color.set(val);
		changed();
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		color.set(r, g, b, a);
		changed();
	}

	@Override
	public float getPrefWidth() {
		if (sizeInvalid)
			computeSize();
		return autoWidth ? textW : super.getPrefWidth();
	}

	@Override
	public float getPrefHeight() {
		if (sizeInvalid)
			computeSize();
		return autoHeight ? textH : super.getPrefHeight();
	}

	@Override
	public float getWidth() {
		// Auto-sized axes report the measured text size whatever bounds the parent assigned.
		return autoWidth ? textW : super.getWidth();
	}

	@Override
	public float getHeight() {
		return autoHeight ? textH : super.getHeight();
	}

	@Override
	public void layout() {
		super.layout();
		float currW = autoWidth ? getPrefWidth() : getWidth();
		float currH = autoHeight ? getPrefHeight() : getHeight();
		// textY is the top of the text block in font coordinates; e.g. height 100, text height 20
		// and center alignment give textY 60, so the text spans 40 to 60.
		if (textAlignX == Align.right)
			textX = currW - textW;
		else if (textAlignX == Align.center)
			textX = (currW - textW) * 0.5f;
		else
			textX = 0;
		if (textAlignY == Align.top)
			textY = currH;
		else if (textAlignY == Align.center)
			textY = (currH + textH) * 0.5f;
		else
			textY = textH;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		setAlpha(parentAlpha);
		super.draw(batch, parentAlpha);
		font.draw(batch, layout, textX + getX(), textY + getY());
	}

	@Override
	protected void initDefaultValues() {
		super.initDefaultValues();
		// Labels default to black text rather than the base widget colour.
		this.color.set(Color.BLACK);
	}

	private void computeSize() {
		layout.reset();
		// For a fixed width, the widget's own preferred width is the wrap limit.
		float prefWidth = super.getPrefWidth();
		super.getPrefHeight();
		if (autoWidth) {
			if (lines <= 1) {
				formatText.setLength(0);
				formatText.append(rawText);
				layout.setText(font, formatText, color,
						Integer.MAX_VALUE, Align.left, false);
				textW = layout.width;
				textH = layout.height;
			} else {
				layout.setText(font, rawText, color,
						Integer.MAX_VALUE, Align.left, false);
				// Aims for roughly equal lines plus two spaces of slack; e.g. 300 px of text over
				// 3 lines with a 5 px space gives a 110 px target.
				float targetW = layout.width / lines + font.getSpaceXadvance() * 2;
				wrap(lines, targetW);
			}
		} else {
			wrap(lines == 0 ? Integer.MAX_VALUE : lines, prefWidth);
		}
		sizeInvalid = false;
	}

	private void wrap(int numLines, float width) {
		// A zero width leaves textW and textH from the previous measurement.
		if (width == 0) return;
		layout.reset();
		formatText.setLength(0);
		formatText.append(rawText);
		// A single line is cut at width with "..." appended; otherwise text wraps at word
		// boundaries.
		if (numLines == 1)
			layout.setText(font, formatText, 0, formatText.length, color,
				width, Align.left, false, ELLIPSIS);
		else
			layout.setText(font, formatText, color, width, Align.left, true);
		textW = layout.width;
		textH = layout.height;
	}

	private void changed() {
		if (!initComplete) return;
		computeSize();
		invalidateHierarchy();
	}

	@Override
	protected void sizeChanged() {
		// The wrap width depends on the widget size, so resizing re-measures.
		super.sizeChanged();
		changed();
	}

	@Override
	public void parseWidth(String data) {
		super.parseWidth(data);
		autoWidth = w == 0 && percentW == Float.MAX_VALUE;
		changed();
	}

	@Override
	public void parseHeight(String data) {
		super.parseHeight(data);
		autoHeight = h == 0 && percentH == Float.MAX_VALUE;
		changed();
	}

	@Override
	public void parseText(String data) {
		super.parseText(data);
		// skip until rawText has been created
		if (rawText != null) setText(text);
	}
}
