/*
 * Shows an image whose source is either a skin resource name or an http(s) URL that is downloaded
 * in the background. For a URL, setSourceWeb cancels any pending load, shows the spinner image and
 * starts a LoaderThread. That thread downloads the pixmap and posts the result back to the render
 * thread. There, unless the load was cancelled, setPixmap turns it into the displayed texture and
 * the spinner is hidden. Leaving the stage cancels a pending download, and rejoining restarts it.
 * When the gray-scale flag is set, draw swaps the batch shader around the children.
 */
package com.drataro.inflater.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonValue;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.WidgetInflater;
import com.drataro.utils.RepeatDrawable;
import com.drataro.utils.Trace;

/*
 * image widget
 * 
 * attributes:
 * clickable, scale, color, src, cache, tile, uploadImage
 */

public class InflatedImage extends InflatedWidget {

	/**
	 * Skin resource name for the spinner when the data has no "uploadImage" attribute; if it is
	 * null too, an empty Image is used.
	 */
	public static String DEFAULT_UPLOADING_IMAGE;
	
	// max image size in kb for upload operations
	private static final int MAX_FILE_SIZE_KB = 500;
	
	private Image image;
	private Image uploadImage;
	private LoaderThread loaderThread;
	private boolean grayScale = false;
	private boolean useCache;
	/**
	 * Texture built from the last downloaded or raw pixmap; the widget owns it and disposes it
	 * when a new one replaces it.
	 */
	private Texture webTexture;
	/**
	 * Set when the widget leaves the stage during a pending download, so setStage can restart that
	 * download when the widget is added again.
	 */
	private boolean reloadOnStage = false;
	
	private static class LoaderThread extends Thread {
		private String path;
		private final InflatedImage imageWd;
		private boolean useCache;
		/**
		 * Read by the runnable posted back to the render thread; once set, a finished download is
		 * disposed instead of being shown.
		 */
		private volatile boolean cancelled = false;
	
		LoaderThread(InflatedImage imageWd, String path, boolean useCache) {
			this.imageWd = imageWd;
			this.path = path;
			this.useCache = useCache;
		}
		
		@Override
		public void run() {
			// Blocks this worker thread; the pixmap is handed back through postRunnable so the
			// Texture is created on the render thread, which owns the GL context.
			final Pixmap pixmap = WidgetInflater.getInstance().downloadImageSync(path, useCache);
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (imageWd != null && !cancelled) {
						// Cleared before applying the result so a later cancelImageLoad does not
						// cancel a thread that has already finished.
						imageWd.loaderThread = null;
						imageWd.setPixmap(pixmap);
						imageWd.completeUploadAnimation();
					} else if (pixmap != null) {
						pixmap.dispose();
					}
				}
			});
		}
		
		/**
		 * Hides the spinner right away rather than waiting for the download to end.
		 */
		public void cancel() {
			cancelled = true;
			if (imageWd != null)
				imageWd.completeUploadAnimation();
		}
	}
	
	public InflatedImage(JsonValue data, Skin skin) throws InflaterException {
		super(data, skin);
		useCache = data.getBoolean("cache", true);
		initUploadImage(data.getString("uploadImage", DEFAULT_UPLOADING_IMAGE));
		setOrigin(ancorX, ancorY);
		setRotation(angle);
		image = new Image();
		if (src != null) {
			// src is cleared first so the same-source early return in setSource cannot skip this
			// initial load.
			String tmp = src;
			src = null;
			setSource(tmp);
		}
		image.setName(getId());
		image.setScaling(scale);
		image.setTouchable(clickable ? Touchable.enabled : Touchable.disabled);
		image.setColor(color);
		// Inserted at index 0 so it draws beneath the spinner added by initUploadImage.
		addActorAt(0, image);
	}
	
	public void setGrayScale(boolean grayScale) {
		this.grayScale = grayScale;
	}
	
	@Override
	public void setColor(Color color) {
		image.setColor(color);
	}
	
	@Override
	public void setColor(float r, float g, float b, float a) {
		image.setColor(r, g, b, a);
	}
		
	/**
	 * Null clears the image and cancels any download. A value starting with "http:" or "https:" is
	 * downloaded; any other value is looked up in the skin.
	 */
	public void setSource(String s) {
		if (s == null) {
			src = null;
			setDrawable(null);
			cancelImageLoad();
			return;
		}
		
		// The same source is skipped only when the image cache already holds it, so a repeated URL
		// whose load is pending or has failed is requested again.
		if (s.equals(src) && WidgetInflater.getInstance().imageCache.hasFile(s)) {
			return;
		}
		
		src = s;
		
		// http(s) sources are downloaded asynchronously, anything else comes from the skin
		if (s.startsWith("http:") || s.startsWith("https:")) {
			setSourceWeb(s);
		} else {
			try {
				setSourceLocal(s);
			} catch (Exception e) {
				// Skin lookup errors, such as a name missing from the skin, are only logged; src
				// keeps the new value.
				Trace.error(this, "can't set image source", src);
			}
		}
	}
	
	public void setDrawable (Drawable d) {
		image.setDrawable(d);
	}

	/**
	 * Decodes encoded image bytes. Clearing src lets a later setSource with the previous source
	 * load again.
	 */
	public void setRawData(byte[] data) {
		setPixmap(new Pixmap(data, 0, data.length));
		src = null;
	}
	
	@Override
	public void layout () {
		super.layout();
		float thisWidth = getWidth();
		float thisHeight = getHeight();
		image.setSize(thisWidth, thisHeight);
		// The spinner is a quarter of the shorter side and centred; e.g. 200x100 gives c = 25 and
		// bounds (87.5, 37.5, 25, 25). The origin at its centre makes it rotate in place.
		float c = Math.min(thisWidth, thisHeight) * 0.25f;
		uploadImage.setBounds((thisWidth - c) / 2, (thisHeight - c) / 2, c, c);
		uploadImage.setOrigin(c / 2, c / 2);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (grayScale) {
			// The previous shader is restored after drawing so siblings drawn later are not
			// grayed.
			ShaderProgram temp = batch.getShader();
			batch.setShader(WidgetInflater.getInstance().grayScaleShader);
			super.draw(batch, parentAlpha);
			batch.setShader(temp);
		} else {
			super.draw(batch, parentAlpha);
		}
	}
	
	@Override
	public void setUserObject(Object obj) {
		super.setUserObject(obj);
		image.setUserObject(obj);
	}
	
	// re-add the image actors after the children were cleared
	@Override
	public void clearChildren() {
		// The image goes back to index 0 and the spinner on top, keeping the same stacking as the
		// constructor.
		super.clearChildren();
		addActorAt(0, image);
		addActor(uploadImage);
	}

	@Override
	public void act(float deltaTime) {
		super.act(deltaTime);
		if (uploadImage.isVisible())
			uploadImage.rotateBy(-deltaTime * 120);
	}
	
	@Override
	public void parseSrc(String data) {
		super.parseSrc(data);
		// Applies the newly parsed value through setSource so URL and skin handling match the
		// constructor.
		setSource(src);
	}
	
	@Override
	public void parseClickable(String data) {
		super.parseClickable(data);
		if (image != null) image.setTouchable(clickable ? Touchable.enabled : Touchable.disabled);
	}
	
	@Override
	public void parseColor(String data) {
		super.parseColor(data);
		if (image != null) image.setColor(color);
	}
		
	@Override
	protected void setStage(Stage stage) {
		// a widget leaving the stage drops its pending load and starts it again when it comes back
		if (stage == null) {
			if (loaderThread != null)
				reloadOnStage = true;
			cancelImageLoad();
		} else if (reloadOnStage) {
			reloadOnStage = false;
			// Only http(s) sources are restarted, and only if no other load has started meanwhile.
			if (loaderThread == null && src != null && (src.startsWith("http:") || src.startsWith("https:")))
				setSourceWeb(src);
		}
		super.setStage(stage);
	}
	
	private void initUploadImage(String resource) {
		// A null resource still yields an Image so later visibility, bounds and rotation calls
		// have an actor to work on.
		uploadImage = (resource == null) ? new Image() : new Image(skin, resource);
		uploadImage.setVisible(false);
		addActor(uploadImage);
	}
	
	private void setSourceLocal(String sourceName) {
		if (image != null && sourceName != null) {
			// Tiling wraps the skin region, or a whole skin Texture when no region has that name,
			// in a RepeatDrawable.
			if (tileX || tileY) {
				RepeatDrawable d = skin.has(sourceName, TextureRegion.class) ?
						new RepeatDrawable(skin.get(sourceName, TextureRegion.class)) :
						new RepeatDrawable(new TextureRegion(skin.get(sourceName, Texture.class)));
				d.repeatX = tileX;
				d.repeatY = tileY;
				image.setDrawable(d);
			} else {
				image.setDrawable(skin, sourceName);
			}
		}
	}
	
	private void setSourceWeb(String sourceName) {
		if (image != null && sourceName != null) {
			// Keeps at most one loader per widget; the cancelled thread's result is disposed when
			// it arrives.
			cancelImageLoad();
			startUploadAnimation();
			loaderThread = new LoaderThread(this, sourceName, useCache);
			loaderThread.start();
		}
	}
	
	private void setPixmap(Pixmap pixmap) {
		// The pixmap is disposed once uploaded into the texture. The old web texture is disposed
		// only after the new drawable replaces it.
		Texture texture = new Texture(pixmap);
		pixmap.dispose();
		image.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
		if (webTexture != null)
			webTexture.dispose();
		webTexture = texture;
	}
	
	private void startUploadAnimation() {
		uploadImage.setVisible(true);
	}
	
	private void completeUploadAnimation() {
		uploadImage.setVisible(false);
	}
	
	private void cancelImageLoad() {
		if (loaderThread != null) {
			loaderThread.cancel();
			loaderThread = null;
		}
	}
}
