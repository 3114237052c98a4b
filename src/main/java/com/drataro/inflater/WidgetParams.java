/*
 * Holds the layout properties of an inflated widget and applies them from string values. setProp
 * turns a property name into a method name and calls the matching public parse method by
 * reflection, so subclasses change how a property is applied by overriding that method. Each parse
 * method converts its string and stores the result in public fields. Percentage values go into
 * separate percent fields, where Float.MAX_VALUE, or -1 for spacing, means no percentage was
 * given. getProp reads the stored values back as strings, and clickAction plays the configured
 * sound on click.
 */
package com.drataro.inflater;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.drataro.utils.Trace;

import java.util.HashSet;

public class WidgetParams extends WidgetGroup {

	/**
	 * Prefix of the methods invoked by name from setProp()
	 */
	public static final String METHOD_PREFIX = "parse";

	/**
	 * All possible properties that can be used when defining a widget in json
	 */
	protected static final HashSet<String> FIELDS = new HashSet<String>() {
		{
			// Every name here has a parse method that setProp can reach once its first letter is
			// capitalised, so "width" maps to parseWidth.
			String f[] = {
					"visible", "enabled", "x", "y", "ancorX", "ancorY", "angle"
					, "width", "height", "src", "style", "text", "scale", "alignX", "alignY"
					, "textAlignX", "textAlignY", "lines", "space", "color"
					, "tileX", "tileY", "clickable", "sound"
			};
			for (String s : f) {
				add(s);
			}
		}
	};

	/**
	 * Plays the configured sound, if any, when the widget is clicked.
	 */
	private ClickListener clickAction = new ClickListener() {

		@Override
		public void clicked(InputEvent event, float x, float y) {
			// The sound is checked on each click, so the listener does nothing until parseSound
			// has set one.
			if (sound != null) {
				WidgetInflater.getInstance().playSound(sound);
			}
		}
	};

	public boolean visible = true;
	public boolean enabled = true;
	public float x = 0;
	public float y = 0;
	public float ancorX = 0;
	public float ancorY = 0;
	public float angle = 0;
	/**
	 * Float.MAX_VALUE marks that no percentage was given. parseX stores "50%" here as 0.5, and x
	 * keeps its absolute value.
	 */
	public float percentX = Float.MAX_VALUE;
	public float percentY = Float.MAX_VALUE; 	
	public float w = 0;
	public float h = 0;
	public float percentW = Float.MAX_VALUE;
	public float percentH = Float.MAX_VALUE;
	public String alignX = "start";
	public String alignY = "start";
	public Scaling scale = Scaling.fit;
	public Color color = new Color(1, 1, 1, 1);
	public boolean clickable = false;
	public String sound = null;

	// Specific params
	public String src = null;
	public String style = null;
	public float space = 0;
	/**
	 * -1 means no percentage was given. The layouts test spacePercent > -1 before using it in
	 * place of space.
	 */
	public float spacePercent = -1;
	public boolean tileX = false;
	public boolean tileY = false;
	public String text = null;
	public int textAlignX = Align.left;
	public int textAlignY = Align.center;
	public int lines = 1;

	/*
	 * This is a quick and dirty way to initialize input listeners. 
	 * 
	 * The super.clearListeners() method will take care of removing all listeners then adds the clickAction listener
	 * that checks if a sound is set in the layout and plays it.
	 * 
	 * 
	 * @see com.badlogic.gdx.scenes.scene2d.Group#clearListeners()
	 */
	@Override
	public void clearListeners() {
		// Re-adding clickAction after the superclass removes every listener keeps the click sound
		// working after any clearListeners call.
		super.clearListeners();
		addListener(clickAction);
	}
	
	public String getProp(String name) {
			// Matching ignores case, unlike setProp, so "WIDTH" and "width" both read w. width and
			// height return only the absolute size, never percentW or percentH, and unknown names
			// return null.
			switch (name.toLowerCase()) {
			case "visible":
				return String.valueOf(visible);
			case "enabled":
				return String.valueOf(enabled);
			case "x":
				return String.valueOf(x);
			case "y":
				return String.valueOf(y);
			case "ancorx":
				return String.valueOf(ancorX);
			case "ancory":
				return String.valueOf(ancorY);
			case "angle":
				return String.valueOf(angle);
			case "width":
				return String.valueOf(w);
			case "height":
				return String.valueOf(h);
			case "src":
				return src;
			case "style":
				return style;
			case "text":
				return text;
			case "scale":
				return String.valueOf(scale);
			case "alignx":
				return String.valueOf(alignX);
			case "aligny":
				return String.valueOf(alignY);
			case "textalignx":
				return String.valueOf(textAlignX);
			case "textaligny":
				return String.valueOf(textAlignY);
			case "lines":
				return String.valueOf(lines);
			case "space":
				return String.valueOf(space);
			case "color":
				return String.valueOf(color);
			case "tilex":
				return String.valueOf(tileX);
			case "tiley":
				return String.valueOf(tileY);
			case "clickable":
				return String.valueOf(clickable);
			case "sound":
				return sound;
			default:
				return null;
		}
	}

	public void setProp(String name, String value) {
		try {
			// Only the first letter is capitalised, so "textAlignX" becomes "parseTextAlignX". An
			// empty name makes substring throw, and the catch below handles that.
			String mthdName = METHOD_PREFIX + name.substring(0, 1).toUpperCase() + name.substring(1);
			// getClass() returns the runtime class, so a subclass override such as its parseColor
			// is the method invoked. Only public methods taking one String are found.
			getClass().getMethod(mthdName, new Class[]{String.class}).invoke(this, value);
		} catch (Exception e) {
			// Any failure is logged and printed here and does not reach the caller. That includes
			// a missing method or a parse error such as NumberFormatException, which invoke wraps.
			Trace.error(this, "setProp()", name, value);
			e.printStackTrace();
		}
	}
	
	public void parseVisible(String value) {
		visible = Boolean.parseBoolean(value);
	}

	public void parseEnabled(String value) {
		enabled = Boolean.parseBoolean(value);
	}

	public void parseX(String value) {
		// The number is the text before the first %, so "25%" stores 0.25 in percentX and leaves x
		// untouched.
		if (value.contains("%")) {
			percentX = Float.parseFloat(value.substring(0, value.indexOf("%"))) / 100;
		} else {
			x = Float.parseFloat(value);
		}
	}

	public void parseY(String value) {
		if (value.contains("%")) {
			percentY = Float.parseFloat(value.substring(0, value.indexOf("%"))) / 100;
		} else {
			y = Float.parseFloat(value);
		}
	}

	public void parseAncorX(String value) {
		ancorX = Float.parseFloat(value);
	}

	public void parseAncorY(String value) {
		ancorY = Float.parseFloat(value);
	}

	public void parseAngle(String value) {
		angle = Float.parseFloat(value);
	}

	public void parseWidth(String value) {
		if (value.contains("%")) {
			percentW = Float.parseFloat(value.substring(0, value.indexOf("%"))) / 100;
			if (percentW < 0) {
				percentW = 1.0f - percentW;
			}
		} else {
			w = Float.parseFloat(value);
		}
	}

	public void parseHeight(String value) {
		if (value.contains("%")) {
			percentH = Float.parseFloat(value.substring(0, value.indexOf("%"))) / 100;
			if (percentH < 0) {
				percentH = 1.0f - percentH;
			}
		} else {
			h = Float.parseFloat(value);
		}
	}

	public void parseAlignX(String alignX) {
		this.alignX = alignX;
	}

	public void parseAlignY(String alignY) {
		this.alignY = alignY;
	}

	public void parseScale(String value) {
		// A null or unrecognised value gives Scaling.none. Names are compared case-sensitively, so
		// "FIT" also falls through to none.
		if (value == null) {
			scale = Scaling.none;
		} else if (value.equals("fit")) {
			scale = Scaling.fit;
		} else if (value.equals("fill")) {
			scale = Scaling.fill;
		} else if (value.equals("fillX")) {
			scale = Scaling.fillX;
		} else if (value.equals("fillY")) {
			scale = Scaling.fillY;
		} else if (value.equals("stretch")) {
			scale = Scaling.stretch;
		} else if (value.equals("stretchX")) {
			scale = Scaling.stretchX;
		} else if (value.equals("stretchY")) {
			scale = Scaling.stretchY;
		} else if (value.equals("none")) {
			scale = Scaling.none;
		} else {
			scale = Scaling.none;
		}
	}

	public void parseColor(String value) {
		// This replaces the color object rather than changing it in place. Color.valueOf reads a
		// hex color string.
		color = Color.valueOf(value);
	}

	public void parseClickable(String value) {
		clickable = Boolean.parseBoolean(value);
	}

	public void parseSound(String sound) {
		this.sound = sound;
		// Attaching the listener here lets a sound set in the layout play on click without a
		// clearListeners call.
		addListener(clickAction);
	}
	
	public void parseSrc(String src) {
		this.src = src;
	}
	
	public void parseStyle(String style) {
		this.style = style;
	}

	public void parseSpace(String value) {
		if (value.contains("%")) {
			spacePercent = Float.parseFloat(value.substring(0, value.indexOf("%"))) / 100;
		} else {
			space = Float.parseFloat(value);
		}
	}

	public void parseTileX(String value) {
		tileX = Boolean.parseBoolean(value);
	}

	public void parseTileY(String value) {
		tileY = Boolean.parseBoolean(value);
	}

	public void parseText(String value) {
		text = WidgetInflater.getInstance().processString(value);
	}

	public void parseTextAlignX(String value) {
		// "end" maps to right and "center" to center. Anything else, including null, maps to left.
		textAlignX = "end".equals(value) ? Align.right : 
				"center".equals(value) ? Align.center: Align.left;
	}

	public void parseTextAlignY(String value) {
		// "end" maps to top and "start" to bottom. Anything else maps to center, so the default
		// differs from the X case.
		textAlignY = "end".equals(value) ? Align.top : 
				"start".equals(value) ? Align.bottom: Align.center;
	}

	public void parseLines(String value) {
		// Integer.parseInt throws on text such as "1.5", and setProp catches it.
		lines = Integer.parseInt(value);
	}

	@Override
	public String toString() {
		return String.format(
				"x: %f, y: %f, percentX: %f, percentY: %f, w: %f, h: %f, percentW: %f, percentH: %f",
				x, y, percentX, percentY, w, h, percentW, percentH);
	}
}
