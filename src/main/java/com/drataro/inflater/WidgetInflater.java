/*
 * Singleton that builds widget trees from JSON layout files. A node's "widget" name picks a
 * registered InflatedWidget class, which is built reflectively from the JSON node and a Skin after
 * any listed textures are loaded into that skin. It also holds shared services: string
 * substitution, a sound cache, a grayscale shader, and blocking HTTP downloads for images backed
 * by a file cache. dispose releases these and clears the singleton, so the next getInstance starts
 * fresh.
 */
package com.drataro.inflater;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ByteArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.StreamUtils;
import com.drataro.inflater.widgets.InflatedCheckbox;
import com.drataro.inflater.widgets.InflatedCropImage;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedHScroll;
import com.drataro.inflater.widgets.InflatedHeap;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedTextArea;
import com.drataro.inflater.widgets.InflatedTextButton;
import com.drataro.inflater.widgets.InflatedVGroup;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;
import com.drataro.utils.FileCache;
import com.drataro.utils.GrayScaleShader;
import com.drataro.utils.Trace;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class WidgetInflater {
	/**
	 * Cheap pre-check marker: only strings containing it go through substitution.
	 */
	private static final String I18N_SIGN = "@s";

	private static final String DEFAULT_WIDGET = "WidgetGroup";

	public static final String KEY_RESOURCES = "resources";

	public static final String KEY_SOUND = "sound";

	public static final String KEY_WIDGET = "widget";
	public static final String KEY_ID = "id";

	public static final String KEY_X = "x";
	public static final String KEY_Y = "y";
	public static final String KEY_WIDTH = "width";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_ANGLE = "angle";
	public static final String KEY_SCALE = "scale";
	public static final String KEY_ALIGN_X = "alignX";
	public static final String KEY_ALIGN_Y = "alignY";
	public static final String KEY_ANCOR_X = "ancorX";
	public static final String KEY_ANCOR_Y = "ancorY";
	public static final String KEY_COLOR = "color";
	public static final String KEY_TEXT = "text";
	public static final String KEY_VISIBLE = "visible";
	public static final String KEY_SRC = "src";
	public static final String KEY_ENABLED = "enabled";
	public static final String KEY_CLICKABLE = "clickable";
	public static final String KEY_STYLE = "style";
	public static final String KEY_CHILDREN = "children";

	public static final String KEY_SPACE = "space";
	public static final String KEY_TEXT_ALIGN_X = "textAlignX";
	public static final String KEY_TEXT_ALIGN_Y = "textAlignY";
	public static final String KEY_LINES = "lines";

	public static final String KEY_TILE_X = "tileX";
	public static final String KEY_TILE_Y = "tileY";

	public static final String ALIGN_CENTER = "center";
	public static final String ALIGN_START = "start";
	public static final String ALIGN_END = "end";

	public static final String SCALE_NONE = "none";
	public static final String SCALE_FIT = "fit";
	public static final String SCALE_FILL = "fill";
	public static final String SCALE_FILL_X = "fillX";
	public static final String SCALE_FILL_Y = "fillY";
	public static final String SCALE_STRETCH = "stretch";
	public static final String SCALE_STRETCH_X = "stretchX";
	public static final String SCALE_STRETCH_Y = "stretchY";

	private static WidgetInflater instance;

	public float soundVolume = 1f;
	public FileCache imageCache = new FileCache("libgdx-images/");

	/**
	 * Widget classes are keyed by lowercased name, so lookups ignore case.
	 */
	private HashMap<String, Class> map = new HashMap<>(32);
	private HashMap<String, Sound> soundCache = new HashMap<>(32);
	private HashMap<String, JsonValue> layoutCache = new HashMap<>(32);
	/**
	 * While this is true, layouts are re-parsed on every inflate, even though each result is still
	 * stored.
	 */
	private boolean cacheDisabled = true;
	private I18nStrings strings = new I18nStrings();

	public ShaderProgram grayScaleShader = new GrayScaleShader();

	public static WidgetInflater getInstance() {
		if (instance == null)
			instance = new WidgetInflater();

		return instance;
	}

	public void dispose() {
		if (grayScaleShader != null) {
			grayScaleShader.dispose();
			grayScaleShader = null;
		}

		map.clear();

		imageCache.cleanup();
		for (Sound sound : soundCache.values())
			sound.dispose();
		soundCache.clear();
		layoutCache.clear();

		instance = null;
	}

	public InflatedWidget inflate(String asset, Skin skin) {
		return inflate(asset, skin, false);
	}

	public InflatedWidget inflate(String asset, Skin skin, boolean clearResources) {
		JsonValue root;
		// The parsed tree is always stored and then read back, so both branches continue from the
		// cache.
		if (cacheDisabled || !layoutCache.containsKey(asset)) {
			FileHandle file = Gdx.files.internal(asset);
			JsonReader reader = new JsonReader();
			root = reader.parse(file);

			layoutCache.put(asset, root);
		}

		root = layoutCache.get(asset);

		// Failures are printed and reported as null rather than thrown.
		try {
			return inflate(root, skin);
		} catch (Exception exc) {
			exc.printStackTrace();
		}

		return null;
	}

	public void playSound(String asset) {
		if (!soundCache.containsKey(asset)) {
			Sound sound = Gdx.audio.newSound(Gdx.files.internal(asset));
			soundCache.put(asset, sound);
		}

		// A sound is loaded on first request even when the volume is zero or less; only playback
		// is skipped.
		if (soundVolume > 0)
			soundCache.get(asset).play(soundVolume);
	}

	public InflatedWidget inflate(JsonValue data, Skin skin) throws InflaterException {
		Class<? extends InflatedWidget> clazz;

		String widgetName;
		if (data.has(KEY_WIDGET))
			widgetName = data.getString(KEY_WIDGET);
		else
			widgetName = DEFAULT_WIDGET;

		// add resources
		if (data.has(KEY_RESOURCES)) {
			// Each resource entry maps a skin name to an internal texture path. Names that already
			// hold a Texture are skipped, so repeated inflates reuse textures. A file that fails
			// to load is logged, and the remaining entries are still processed.
			JsonValue res = data.get(KEY_RESOURCES).child;
			while (res != null) {
				try {
					if (skin.has(res.name, Texture.class)) {
						res = res.next;
						continue;
					}
					Texture texture = new Texture(Gdx.files.internal(res.asString()));
					// Linear filtering for both minification and magnification smooths scaled
					// images.
					texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					skin.add(res.name, texture, Texture.class);
				} catch (Exception exc) {
					Trace.error(this, "Can't found resource file: " + res);
				}

				res = res.next;
			}
		}

		String declaredName = widgetName;
		// The original spelling is kept only for error messages.
		widgetName = widgetName.toLowerCase();

		clazz = map.get(widgetName);
		if (clazz == null)
			throw new InflaterException(this, "Widget class is not registered: " + declaredName);

		try {
			// Each registered class needs a public (JsonValue, Skin) constructor. If that
			// constructor is missing or throws, the failure surfaces as an InflaterException with
			// the cause attached.
			Constructor<? extends InflatedWidget> constructor = clazz.getConstructor(JsonValue.class, Skin.class);
			return constructor.newInstance(data, skin);
		} catch (Exception exc) {
			throw new InflaterException(this, "Can't construct widget: " + declaredName, exc);
		}
	}

	public <T extends InflatedWidget> void registerWidget(String name, Class<T> clazz) {
		// A later registration under the same name, in any letter case, replaces the earlier
		// class.
		name = name.toLowerCase();
		map.put(name, clazz);
	}

	public void registerString(String key, String value) {
		strings.add(key, value);
	}

	public String processString(String input) {
		if (input == null)
			return null;

		if (input.contains(I18N_SIGN))
			return strings.processString(input);
		else
			return input;
	}

	public String formatString(String input, Object... args) {
		// Unlike processString, this always runs the substitution pass, even when the input has no
		// "@s".
		return strings.format(input, args);
	}

	public ByteArray downloadSync(String path, int maxSize) {
		Trace.debug(this, "downloadSync", path);

		// maxSize is in kilobytes and sets the initial capacity and the read chunk size; it is not
		// a limit, because ByteArray grows as bytes arrive. With 500, both are 512000 bytes.
		ByteArray array = new ByteArray(maxSize * 1024);
		byte data[] = new byte[maxSize * 1024];

		InputStream is = null;
		try {
			URL url = new URL(path);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setDoInput(true);
			c.setDoOutput(false);
			c.setUseCaches(true);
			c.connect();

			is = c.getInputStream();
			while (true) {
				int read = is.read(data, 0, data.length);
				if (read == -1)
					break;

				array.addAll(data, 0, read);
			}
		} catch (Exception exc) {
			// Any failure becomes a GdxRuntimeException carrying the path, and the finally block
			// closes the stream whether or not it was opened.
			throw new GdxRuntimeException("Can't download: " + path, exc);
		} finally {
			StreamUtils.closeQuietly(is);
		}

		return array;
	}

	public Pixmap downloadImageSync(String path, boolean cache) {
		ByteArray array;

		// A cache hit serves the stored bytes and skips the network.
		if (imageCache.hasFile(path)) {
			byte[] data = imageCache.getBytes(path);

			array = new ByteArray(500);
			array.addAll(data, 0, data.length);
		} else
			array = downloadSync(path, 500);

		// Decodes the image; only the first size bytes of the backing array are valid.
		Pixmap pix = new Pixmap(array.items, 0, array.size);

		// Bytes are written to the cache only when requested and not already present, so a cache
		// hit is never rewritten.
		if (cache && !imageCache.hasFile(path))
			imageCache.put(path, array.toArray());

		return pix;
	}

	private String capitalize(String token) {
		// Uppercases only the first character; an empty string comes back unchanged.
		return token.length() >= 1 ? token.substring(0, 1).toUpperCase() + token.substring(1) : token;
	}

	private WidgetInflater() {
		// Registers the built-in widgets. The default name maps to the plain InflatedWidget, so a
		// layout without a widget key still inflates.
		registerWidget(DEFAULT_WIDGET, InflatedWidget.class);
		registerWidget("Image", InflatedImage.class);
		registerWidget("CropImage", InflatedCropImage.class);
		registerWidget("ImageButton", InflatedImageButton.class);
		registerWidget("Checkbox", InflatedCheckbox.class);
		registerWidget("TextButton", InflatedTextButton.class);
		registerWidget("Label", InflatedLabel.class);
		registerWidget("VGroup", InflatedVGroup.class);
		registerWidget("HGroup", InflatedHGroup.class);
		registerWidget("VScroll", InflatedVScroll.class);
		registerWidget("HScroll", InflatedHScroll.class);
		registerWidget("TextArea", InflatedTextArea.class);
		registerWidget("Heap", InflatedHeap.class);
	}
}
