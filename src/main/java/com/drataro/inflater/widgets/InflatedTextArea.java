/*
 * Hosts a TextArea that fills the widget. The TextArea gets a private copy of its skin style, so
 * the font colours taken from the widget's colour attribute change only this field. The inner
 * subclass clamps the index passed to word lookup so it never passes the end of the text.
 */
package com.drataro.inflater.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.JsonValue;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.WidgetInflater;

/**
 * inflated text area widget
 * 
 * attributes:
 * color, style
 */

public class InflatedTextArea extends InflatedWidget {
	private TextArea textArea;
	
	public InflatedTextArea(JsonValue data, Skin skin) throws InflaterException {
		super(data, skin);
		textArea = style != null ? new CustomTextArea(text, skin, style) : new CustomTextArea(text, skin);
		// Assigning colours on the skin's own style object would change every field sharing that
		// style; copying first keeps the change local.
		textArea.setStyle(new TextField.TextFieldStyle(textArea.getStyle()));
		textArea.getStyle().fontColor = color;
		textArea.getStyle().focusedFontColor = color;
		textArea.setAlignment(textAlignX);
		addActorAt(0, textArea);
	}
	
	public TextArea getTextArea() {
		return textArea;
	}
	
	public String getText() {
		return textArea.getText();
	}
	
	public void setText(String text) {
		// Text set from code goes through processString; text from parsed data in parseText is set
		// as is.
		textArea.setText(WidgetInflater.getInstance().processString(text));
		invalidate();
	}

	public void setMaxLength(int val) {
		textArea.setMaxLength(val);
	}

	@Override
	public void layout() {
		super.layout();
		// The text area always takes the widget's laid-out size.
		textArea.setSize(getWidth(), getHeight());
	}

	@Override
	public void parseText(String data) {
		super.parseText(data);
		if (textArea != null) textArea.setText(text);
	}
	
	@Override
	public void parseColor(String data) {
		super.parseColor(data);
		if (textArea != null) {
			textArea.getStyle().fontColor = color;
			textArea.getStyle().focusedFontColor = color;
		}
	}
	
	// clamps the cursor index to the text length before looking up the word
	private static class CustomTextArea extends TextArea {

		CustomTextArea(String text, Skin skin) {
			super(text, skin);
		}

		CustomTextArea(String text, Skin skin, String styleName) {
			super(text, skin, styleName);
		}

		public CustomTextArea(String text, TextField.TextFieldStyle style) {
			super(text, style);
		}

		@Override
		protected int[] wordUnderCursor(int at) {
			// e.g. with text of length 5, an index of 7 becomes 5.
			return super.wordUnderCursor(Math.min(at, text.length()));
		}
	}
}
