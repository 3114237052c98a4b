/*
 * Hosts a skin TextButton that fills the widget, named after the widget id. Its label is aligned
 * from the widget's text alignment, tinted with the widget colour and truncated with an ellipsis
 * when too long. Disabling the button blocks touch input and turns on gray-scale drawing, which
 * swaps the batch shader around the children and then restores the previous one.
 */
package com.drataro.inflater.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.JsonValue;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.WidgetInflater;

/*
 * text button widget
 * 
 * attributes:
 * style, color
 */

public class InflatedTextButton extends InflatedWidget {
	private TextButton btn;
	private boolean grayScale = false;
	
	public InflatedTextButton(JsonValue data, Skin skin) throws InflaterException {
		super(data, skin);
		// With no style attribute the skin's default TextButton style is used.
		btn = style != null ? new TextButton(text, skin, style) : new TextButton(text, skin);
		btn.setName(getId());
		// The vertical alignment places the text block inside the label; the horizontal one aligns
		// each line.
		btn.getLabel().setAlignment(textAlignY, textAlignX);
		btn.getLabel().setColor(color);
		btn.getLabel().setEllipsis(true);
		addActorAt(0, btn);
	}
	
	public com.badlogic.gdx.utils.StringBuilder getText() {
		return btn.getLabel().getText();
	}

	public void setText(CharSequence text) {
		// Text set from code goes through processString; text from parsed data in parseText does
		// not.
		btn.getLabel().setText(WidgetInflater.getInstance().processString(text.toString()));
	}

	public void setChecked(boolean val) {
		btn.setChecked(val);
	}
	
	public void setEnabled(boolean enabled) {
		setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
		// Disabled buttons are drawn grayed out and receive no touch events.
		grayScale = !enabled;
	}
	
	@Override
	public void layout() {
		super.layout();
		// The button always takes the widget's full laid-out size.
		btn.setSize(getWidth(), getHeight());
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (grayScale) {
			ShaderProgram temp = batch.getShader();
			batch.setShader(WidgetInflater.getInstance().grayScaleShader);
			super.draw(batch, parentAlpha);
			batch.setShader(temp);
		} else {
			super.draw(batch, parentAlpha);
		}
	}
	
	@Override
	public void parseText(String data) {
		super.parseText(data);
		if (btn != null) btn.setText(text);
	}

	@Override
	public void parseColor(String data) {
		super.parseColor(data);
		if (btn != null) btn.getLabel().setColor(color);
	}
}
