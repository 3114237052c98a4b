/*
 * Wraps an ImageButton from the skin that fills the widget's bounds. Colour changes from code or
 * from parsed data tint both the widget and the button's image. A gray-scale flag makes draw
 * render the button with a gray-scale shader and then restore the batch's previous shader.
 */
package com.drataro.inflater.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.JsonValue;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.WidgetInflater;

/*
 * image button widget
 * 
 * attributes:
 * scale, style, color
 */

public class InflatedImageButton extends InflatedWidget {
	private ImageButton btn;
	private boolean grayScale = false;
	
	public InflatedImageButton(JsonValue data, Skin skin) throws InflaterException {
		super(data, skin);
		// With no style attribute the skin's default ImageButton style is used.
		btn = style != null ? new ImageButton(skin, style) : new ImageButton(skin);
		btn.getImage().setScaling(scale);
		btn.getImage().setColor(color);
		addActorAt(0, btn);
	}
	
	public ImageButton getButton() {
		return btn;
	}
	
	public void setChecked(boolean val) {
		btn.setChecked(val);
	}
	
	public void setDisabled(boolean disabled) {
		btn.setDisabled(disabled);
		// Disabling also stops touch events from reaching the button, not just its disabled look.
		btn.setTouchable(disabled ? Touchable.disabled : Touchable.enabled);
	}

	// tints the widget and the button image
	@Override
	public void setColor(Color val) {
		super.setColor(val);
		// Keeps the widget's own color field equal to the tint, as parseColor and other code read
		// that field.
		this.color.set(val);
		// Guarded because this may run before btn is assigned.
		if (btn != null) btn.getImage().setColor(val);
	}

	public void setGrayScale(boolean grayScale) {
		this.grayScale = grayScale;
	}

	@Override
	public void layout() {
		super.layout();
		// The button always takes the full size the widget was laid out with.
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
	public void parseColor(String data) {
		super.parseColor(data);
		if (btn != null) btn.getImage().setColor(color);
	}
}
