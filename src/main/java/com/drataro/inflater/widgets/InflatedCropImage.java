/*
 * Shows one texture region through a CropDrawable inside a stretched Image that fills the widget.
 * src selects the region from the skin, either at construction or later through parseSrc, and
 * setRegion can replace it directly. Color and clickable are applied to the inner Image rather
 * than to this group. draw can render the image with a grayscale shader.
 */
package com.drataro.inflater.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.WidgetInflater;
import com.drataro.utils.CropDrawable;

public class InflatedCropImage extends InflatedWidget {

	private Image image;
	private CropDrawable drawable;
	private boolean grayScale = false;

	public InflatedCropImage(JsonValue layout, Skin skin) throws InflaterException {
		super(layout, skin);
		if (src != null) {
			drawable = new CropDrawable(skin.getRegion(src));
		} else {
			// With no src, the drawable starts without a region until setRegion or parseSrc gives
			// it one.
			drawable = new CropDrawable();
		}
		image = new Image(drawable);
		image.setName(getId());
		image.setScaling(Scaling.stretch);
		// Touchable follows clickable, so only clickable images receive input.
		image.setTouchable(clickable ? Touchable.enabled : Touchable.disabled);
		image.setColor(color);
		addActorAt(0, image);
	}
	
	public void setGrayScale(boolean grayScale) {
		this.grayScale = grayScale;
	}
	
	public TextureRegion getRegion() {
		return drawable.getRegion();
	}
	
	public void setRegion(TextureRegion r) {
		drawable.setRegion(r);
	}

	@Override
	public void setColor(Color color) {
		// Both setColor overloads forward to the image and leave this group's own color unchanged.
		image.setColor(color);
	}
	
	@Override
	public void setColor(float r, float g, float b, float a) {
		image.setColor(r, g, b, a);
	}
	
	@Override
	public void layout() {
		super.layout();
		// The image always matches the widget's size, and Scaling.stretch lets the region distort
		// to fit it.
		image.setSize(getWidth(), getHeight());
	}
	
	@Override
	public void draw(Batch spriteBatch, float parentAlpha) {
		if (grayScale) {
			// The previous shader is kept and put back, so later drawing on the batch is not
			// grayscale.
			ShaderProgram shader = spriteBatch.getShader();
			spriteBatch.setShader(WidgetInflater.getInstance().grayScaleShader);
			super.draw(spriteBatch, parentAlpha);
			spriteBatch.setShader(shader);
		} else {
			super.draw(spriteBatch, parentAlpha);
		}
	}

	@Override
	public void parseSrc(String src) {
		super.parseSrc(src);
		// A null src clears the drawable's region.
		if (src != null) {
			drawable.setRegion(skin.getRegion(src));
		} else {
			drawable.setRegion(null);
		}
	}

	@Override
	public void parseClickable(String value) {
		super.parseClickable(value);
		// image is null until the constructor assigns it, so earlier calls only record clickable,
		// and the constructor then applies it.
		if (image != null) {
			image.setTouchable(clickable ? Touchable.enabled : Touchable.disabled);
		}
	}

	@Override
	public void parseColor(String value) {
		super.parseColor(value);
		image.setColor(color);
	}
}
