/*
 * Owns a ModelInstance and keeps its position, Euler rotation and uniform scale as separate
 * fields. The transform is rebuilt lazily: every placement setter clears valid, and update, which
 * render calls just before drawing, rebuilds the matrix only while valid is false. Size and radius
 * are measured once from the unscaled model. Material helpers write diffuse colour, texture and
 * blending directly onto the instance's materials.
 */
package com.drataro.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.drataro.utils.Trace;

public class BaseModel implements IModel3d {

	protected ModelInstance mi;
	protected boolean valid;
	/**
	 * For example, a box 2 wide, 4 high and 1 deep gives maxSize 4 and radius 1, which is half the
	 * larger of the x and z extents.
	 */
	protected float maxSize, radius;

	protected BoundingBox bb;
	public final Vector3 pos;
	protected Vector3 rot;
	protected float scl;

	public BaseModel(Model model) {
		bb = new BoundingBox();
		pos = new Vector3();
		scl = 1;
		rot = new Vector3();
		valid = false;
		mi = new ModelInstance(model);
		mi.calculateBoundingBox(bb);
		maxSize = Math.max(bb.getWidth(), Math.max(bb.getHeight(), bb.getDepth()));
		radius = Math.max(bb.getWidth(), bb.getDepth()) * 0.5f;
	}

	public float getMaxSize() {
		return maxSize;
	}

	public float getRadius() {
		// radius is stored for scale 1, so it is scaled on read.
		return radius * scl;
	}

	@Override
	public void updateTexture(TextureRegion region) {
		mi.materials.get(0).set(TextureAttribute.createDiffuse(region));
	}

	public float scale() {
		return scl;
	}

	public void scale(float scl) {
		this.scl = scl;
		valid = false;
	}

	public float top() {
		// Adds the scaled box height to the y position.
		return pos.y + scl * getBoundingBox().getHeight();
	}

	public float rotation() {
		return rot.y;
	}

	public void rotate(float y) {
		rot.y = y;
		valid = false;
	}

	public void rotate(float x, float y, float z) {
		rot.set(x, y, z);
		valid = false;
	}

	public void move(float x, float y, float z) {
		pos.set(x, y, z);
		valid = false;
	}

	public void setColor(Color color) {
		setColor(color.r, color.g, color.b, color.a);
	}

	/**
	 * Applies to every material, while getColor reads only the first.
	 */
	public void setColor(float r, float g, float b, float a) {
		for (Material mat : mi.materials) {
			mat.set(ColorAttribute.createDiffuse(r, g, b, a));
		}
	}

	public Color getColor() {
		return mi.materials.get(0).get(ColorAttribute.class, ColorAttribute.Diffuse).color;
	}

	public void setBlending(boolean blending) {
		// Standard source-alpha blending with opacity 1.
		mi.materials.get(0).set(new BlendingAttribute(blending, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 1f));
	}

	public void traceMaterials() {
		Trace.debug(this, "materials count: " + mi.materials.size);
		for (Material mat : mi.materials) {
			Trace.debug(this, mat.id);
		}
	}

	public void setMaterial(String id, TextureRegion texture) {
		Material mat = mi.getMaterial(id);
		if (mat != null) {
			mat.set(TextureAttribute.createDiffuse(texture));
		}
	}

	public void invalidate() {
		valid = false;
	}

	public BoundingBox getBoundingBox() {
		return bb;
	}

	public void render(ModelBatch batch, float delta) {
		render(batch, null, delta);
	}

	public void render(ModelBatch batch, Environment env, float delta) {
		update(delta);
		batch.render(mi, env);
	}

	public void update(float delta) {
		if (!valid) {
			// The order is translate, scale, then rotate X, Y, Z, so scaling and rotation act
			// about the model's own origin before it is placed at pos.
			mi.transform.idt();
			mi.transform.translate(pos);
			mi.transform.scl(scl);
			mi.transform.rotate(Vector3.X, rot.x);
			mi.transform.rotate(Vector3.Y, rot.y);
			mi.transform.rotate(Vector3.Z, rot.z);
			valid = true;
		}
	}

}
