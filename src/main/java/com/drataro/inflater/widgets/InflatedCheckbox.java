/*
 * Builds a two-layer checkbox from skin styles: an ImageButton that takes input, with a smaller
 * non-touchable ImageButton drawn over it as the icon. Clicks on the button copy its checked state
 * to the icon, and setChecked sets both, so the two stay in step. layout sizes the button to the
 * whole widget and centres the icon at 65% of that size. draw can swap in a grayscale shader for
 * the duration of one draw.
 */
package com.drataro.inflater.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.WidgetInflater;

public class InflatedCheckbox extends InflatedWidget {

	private ImageButton btn;
	private ImageButton icon;
	private static final float ICON_SCL = 0.65f;
	private boolean grayScale = false;
	private String iconStyle;

	public InflatedCheckbox(JsonValue layout, Skin skin) throws InflaterException {
		super(layout, skin);

		// icon_style is read straight from the layout JSON. Without it, the icon uses the skin's
		// default ImageButton style.
		iconStyle = layout.getString("icon_style", null);

		if (style != null) {
			btn = new ImageButton(skin, style);
		} else {
			btn = new ImageButton(skin);
		}

		btn.getImage().setScaling(scale);
		btn.getImage().setColor(color);
		// clickListener is a field initialiser, so it is already set when the constructor body
		// runs, even though it is declared further down.
		btn.addListener(clickListener);
		
		// Index 0 puts the button beneath the icon, which is added at index 1.
		addActorAt(0, btn);
		
		if (iconStyle != null) {
			icon = new ImageButton(skin, iconStyle);
		} else {
			icon = new ImageButton(skin);
		}
		// The icon must not take touches, or clicks landing on it would miss the button below.
		icon.setTouchable(Touchable.disabled);
		icon.getImage().setScaling(scale);
		addActorAt(1, icon);
	}

	public ImageButton getButton() {
		return btn;
	}

	public boolean isChecked() {
		return btn.isChecked();
	}

	public void setChecked(boolean checked) {
		btn.setChecked(checked);
		icon.setChecked(checked);
	}
	
	public void setDisabled(boolean disabled) {
		btn.setDisabled(disabled);
		// Touchable is switched as well, so a disabled button receives no clicks at all.
		btn.setTouchable(disabled ? Touchable.disabled
				: Touchable.enabled);
	}

	@Override
	public void setColor(Color color) {
		super.setColor(color);
		this.color.set(color);
		// btn stays null until the constructor body assigns it, so calls arriving earlier only
		// update the stored color.
		if (btn != null) {
			btn.getImage().setColor(color);
		}
	}

	public void setGrayScale(boolean grayScale) {
		this.grayScale = grayScale;
	}
	
	@Override
	public void layout() {
		super.layout();
		float w, h;
		w = getWidth();
		h = getHeight();
		
		// The button fills the widget. For a 100x40 widget, the icon set below is 65x26 at offset
		// (17.5, 7).
		btn.setSize(w, h);
		
		// Icon is scaled down and centered over the button
		icon.setBounds(w * (1 - ICON_SCL) / 2, h * (1 - ICON_SCL) / 2, w * ICON_SCL, h * ICON_SCL);
	}

	private ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			super.clicked(event, x, y);
			// This copies the button's checked state onto the icon, so the overlay follows each
			// click.
			icon.setChecked(btn.isChecked());
		}
	};

	@Override
	public void draw(Batch batch, float parentAlpha) {
			if (grayScale) {
				// The batch's current shader is saved and restored afterwards, so anything drawn
				// after this widget is not left in grayscale.
				ShaderProgram shader = batch.getShader();
				batch.setShader(WidgetInflater.getInstance().grayScaleShader);
				super.draw(batch, parentAlpha);
				batch.setShader(shader);
			} else {
				super.draw(batch, parentAlpha);
			}
	}

	@Override
	public void parseColor(String value) {
		super.parseColor(value);
		// This uses the same guard as setColor, because btn is null until the constructor assigns
		// it.
		if (btn != null) {
			btn.getImage().setColor(color);
		}
	}
}
