/*
 * Pools upright quads that show a single texture; each quad is 1 wide and 1 tall, with its bottom
 * edge centred on the origin. obtain takes a face from the pool and sets its texture, and reset
 * strips the texture when a face is freed. A face the pool discards disposes its Model, since
 * every face builds its own.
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

public class Face3D extends BaseModel implements Poolable {

	private static Pool<Face3D> pool = new Pool<Face3D>() {
		@Override
		protected Face3D newObject() {
			return new Face3D();
		}

		@Override
		protected void discard(Face3D face) {
			face.mi.model.dispose();
		}
	};

	public static Face3D obtain(TextureRegion texture) {
		Face3D face = pool.obtain();
		face.setTexture(texture);
		return face;
	}

	public static void clear() {
		pool.clear();
	}

	/**
	 * Private, so faces are created only by the pool.
	 */
	private Face3D() {
		super(createModel());
	}

	public Face3D setTexture(TextureRegion texture) {
		Material mat = mi.materials.get(0);
		if (texture == null) {
			mat.remove(TextureAttribute.Diffuse);
		} else {
			mat.set(TextureAttribute.createDiffuse(texture));
		}
		return this;
	}

	/**
	 * Null removes the diffuse colour instead of setting one, and only the first material is
	 * touched.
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
		// The corners (-0.5,0), (0.5,0), (0.5,1) and (-0.5,1) lie at z = 0, in counter-clockwise
		// order seen from +z.
		return builder.createRect(-0.5f, 0, 0, 0.5f, 0, 0, 0.5f, 1f, 0, -0.5f, 1f, 0, 1, 1, 1, new Material(), Usage.Position
				| Usage.TextureCoordinates);
	}
}
