/*
 * Placement, scaling, texture and drawing operations common to the 3D models, so callers can
 * position and render any of them through one type.
 */
package com.drataro.model;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.collision.BoundingBox;

public interface IModel3d {

	void scale(float scl);

	float scale();

	void rotate(float y);

	void move(float x, float y, float z);

	BoundingBox getBoundingBox();

	float getMaxSize();

	void updateTexture(TextureRegion texture);

	void render(ModelBatch batch, float delta);

	void render(ModelBatch batch, Environment environment, float delta);

}
