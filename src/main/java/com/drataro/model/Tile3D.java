/*
 * Pools floor tiles: flat 1×1 quads in the XZ plane, centred on the origin, each showing one
 * texture. obtain takes a tile from the pool and sets its texture. reset, which runs when a tile
 * is freed back to the pool, removes that texture.
 */
package com.drataro.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pool.Poolable;

public class Tile3D extends BaseModel implements Poolable {

	private static Pool<Tile3D> pool = new Pool<Tile3D>() {
		@Override
		protected Tile3D newObject() {
			return new Tile3D();
		}
	};

	public static Tile3D obtain(TextureRegion texture) {
		Tile3D tile = pool.obtain();
		tile.setTexture(texture);
		return tile;
	}

	public static void clear() {
		pool.clear();
	}

	/**
	 * Private, so tiles come only from the pool, each with its own Model.
	 */
	private Tile3D() {
		super(createModel());
	}

	public Tile3D setTexture(TextureRegion texture) {
		Material mat = mi.materials.get(0);
		if (texture == null) {
			mat.remove(TextureAttribute.Diffuse);
		} else {
			mat.set(TextureAttribute.createDiffuse(texture));
		}
		return this;
	}

	/**
	 * Null removes the diffuse colour, and a non-null colour is set on the first material only.
	 */
	@Override
	public void setColor(Color color) {
		Material mat = mi.materials.get(0);
		if (color != null) {
			mat.set(ColorAttribute.createDiffuse(color));
		} else {
			mat.remove(ColorAttribute.Diffuse);
		}
	}

	@Override
	public void reset() {
		setTexture(null);
	}

	private static Model createModel() {
		ModelBuilder builder = new ModelBuilder();
		// The corners lie at y = 0 and span -0.5 to 0.5 on x and z, so the tile rests flat on the
		// ground plane.
		return builder.createRect(-0.5f, 0, 0.5f, 0.5f, 0, 0.5f, 0.5f, 0, -0.5f, -0.5f, 0, -0.5f, 1, 1, 1, new Material(),
				Usage.Position | Usage.TextureCoordinates);
	}

}
