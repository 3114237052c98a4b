/*
 * Draws a string onto an upright quad. A BitmapFontCache lays the text out, and each glyph's
 * pixels are copied from the font pages into a private pixmap. That pixmap is then uploaded as a
 * fresh texture. Nothing is drawn until setText is called, and setText returns early when the text
 * is unchanged. getHeight reports the pixmap's aspect ratio times the scale.
 */
package com.drataro.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.GlyphLayout.GlyphRun;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class Text3D extends BaseModel {

	private Material mat;
	private BitmapFontCache fontCache;
	private CharSequence text;
	private Pixmap pixmap;
	private TextureRegion txr;
	private int maxW, maxH, align;
	/**
	 * ar is pixmap height over width, for example 64/256 = 0.25; dx is the horizontal offset, in
	 * quad widths, that move applies.
	 */
	private float ar, dx;

	public Text3D(BitmapFont font, int width, int height) {
		this(font, width, height, Align.center);
	}

	public Text3D(BitmapFont font, int width, int height, int align) {
		super(createModel());
		mat = mi.materials.get(0);
		fontCache = font.newFontCache();
		maxW = width;
		maxH = height;
		this.align = align;
		calcDeltaX();
		ar = (float) height / width;

		pixmap = new Pixmap(width, height, Format.RGBA8888);
		txr = new TextureRegion(new Texture(pixmap, Format.RGBA8888, true));
		mat.set(TextureAttribute.createDiffuse(txr));
		// A cull face of 0 turns culling off, so the text is visible from behind.
		mat.set(IntAttribute.createCullFace(0));
		setBlending(true);
	}

	public float getHeight() {
		return ar * scl;
	}

	@Override
	public void move(float x, float y, float z) {
		// With left alignment dx is 0.5, so at scale 2 the centre moves 1 unit right and the
		// quad's left edge lands on x.
		super.move(x + dx * scl, y, z);
	}

	@Override
	public void setColor(Color color) {
		Material mat = mi.materials.get(0);
		if (color != null) {
			mat.set(ColorAttribute.createDiffuse(color));
		} else {
			mat.remove(ColorAttribute.Diffuse);
		}
	}

	public void setText(CharSequence text) {
		// Equal text is skipped so the texture is not rebuilt on every call.
		if (this.text != null && this.text.equals(text)) {
			return;
		}

		this.text = text;
		fontCache.clear();

		// Clears the pixmap to fully transparent before the new glyphs are drawn.
		pixmap.setColor(1, 1, 1, 0);
		pixmap.fill();

		if (this.text == null) {
			return;
		}

		Array<TextureRegion> fontRegions = fontCache.getFont().getRegions();
		Pixmap[] pages = new Pixmap[fontRegions.size];
		GlyphLayout layout = fontCache.setText(this.text, 0, 0, 0, this.text.length(), maxW, align, false);
		float x = 0;
		// Centres the block vertically: maxH 64 with a layout height of 20 puts the top at 22.
		float top = (maxH - layout.height) / 2;
		float y;

		// copy each glyph from the font page into the text pixmap
		for (GlyphRun glyphRun : layout.runs) {
			// xAdvances[0] is the run's start offset, and each later entry is the advance after
			// the matching glyph, hence the pre-increment below.
			x = glyphRun.x + glyphRun.xAdvances.first();
			y = top + Math.abs(glyphRun.y);
			int i = 0;
			for (Glyph glyph : glyphRun.glyphs) {
				// Font pages are turned into pixmaps lazily, at most once per page per call.
				Pixmap page = pages[glyph.page];
				if (page == null) {
					TextureData td = fontRegions.get(glyph.page).getTexture().getTextureData();
					if (!td.isPrepared()) {
						td.prepare();
					}
					page = td.consumePixmap();
					pages[glyph.page] = page;
				}

				pixmap.drawPixmap(page, glyph.srcX, glyph.srcY, glyph.width, glyph.height, MathUtils.round(x),
						MathUtils.round(y), glyph.width, glyph.height);
				// Advances by the glyph advance from the layout.
				x += glyphRun.xAdvances.get(++i);
			}
		}

		for (int i = 0; i < pages.length; i++) {
			// A page pixmap is disposed only when its TextureData reports that the consumer owns
			// it.
			if (pages[i] != null && fontRegions.get(i).getTexture().getTextureData().disposePixmap()) {
				pages[i].dispose();
			}
		}

		// The pixmap has changed, so the old texture is disposed and a new mipmapped one is
		// uploaded.
		txr.getTexture().dispose();
		txr = new TextureRegion(new Texture(pixmap, Format.RGBA8888, true));
		mat.set(TextureAttribute.createDiffuse(txr));
	}

	@Override
	public void update(float delta) {
		if (!valid) {
			mi.transform.idt();
			mi.transform.translate(pos);
			mi.transform.scl(scl, scl, scl);
			mi.transform.rotate(Vector3.X, rot.x);
			mi.transform.rotate(Vector3.Y, rot.y);
			mi.transform.rotate(Vector3.Z, rot.z);
			valid = true;
		}
	}

	private static Model createModel() {
		ModelBuilder builder = new ModelBuilder();
		// Uses the same upright quad shape as Face3D, but adds colour and normal attributes.
		return builder.createRect(-0.5f, 0, 0, 0.5f, 0, 0, 0.5f, 1f, 0, -0.5f, 1f, 0, 1, 1, 1, new Material(), Usage.Position
				| Usage.ColorUnpacked | Usage.TextureCoordinates | Usage.Normal);
	}

	private void calcDeltaX() {
		// Align values are bit flags: left wins if both left and right are set, and centre or no
		// horizontal flag gives 0.
		if ((align & Align.left) == Align.left) {
			dx = 0.5f;
		} else if ((align & Align.right) == Align.right) {
			dx = -0.5f;
		} else {
			dx = 0;
		}
	}
}
