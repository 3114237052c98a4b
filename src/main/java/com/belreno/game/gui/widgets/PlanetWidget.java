/*
 * Draws a rotating 3D planet model inside a 2D widget, with a lens image sized to the planet's
 * on-screen diameter drawn over it. layout sets up a perspective camera covering the whole stage
 * and projects the model's left and right edges to get that diameter. draw ends the sprite batch,
 * moves the model under the widget's center, renders it with the ModelBatch, then restarts the
 * sprite batch to draw the lens. act spins the model around Y each frame.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.belreno.game.BelreNoConfig;

public class PlanetWidget extends WidgetGroup {

    private static final float FAR = 40f;
    private static final float NEAR = 1f;
    private static final float RAY = 6.5f;
    private PerspectiveCamera camera;
    private ModelInstance planet;
    private ModelBatch modelBatch;

    private Image lens;
    private float lensX = 0;
    private float lensY = 0;

    public PlanetWidget(ModelBatch modelBatch, Model model, Skin skin) {
        camera = new PerspectiveCamera(RAY, BelreNoConfig.virtualWidth, BelreNoConfig.virtualHeight);
        this.modelBatch = modelBatch;
        planet = new ModelInstance(model);
        removeEmissiveColor();
        BoundingBox modelBounds = new BoundingBox();
        planet.calculateBoundingBox(modelBounds);
        // Scales the model so its bounding box is 2 units wide; layout treats x = -1 and x = 1 as
        // the planet's edges.
        planet.transform.scl(2 / modelBounds.getWidth());
        planet.transform.rotate(Vector3.Y, -120f);

        lens = new Image(skin, "planet_lens");
        addActor(lens);
    }

    @Override
    public void layout() {
        float width = getStage().getWidth();
        float height = getStage().getHeight();
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.position.set(0f, 0f, FAR);
        camera.far = FAR;
        camera.near = NEAR;
        camera.lookAt(0f,0f,0f);
        camera.update();

        // The distance between the projected screen x of the two edges is the diameter in pixels,
        // which sizes the lens and centers it, e.g. a 300 widget with a 200 diameter gives a 50
        // offset.
        Vector3 center = camera.project(new Vector3(-1f, 0f, 0f), 0f, 0f, width, height);
        Vector3 right = camera.project(new Vector3(1f, 0f, 0f), 0f, 0f, width, height);
        float diameter = Math.abs(center.x - right.x);
        lensX = (getWidth() - diameter) / 2f;
        lensY = (getHeight() - diameter) / 2f;
        lens.setSize(diameter, diameter);
    }

    @Override
    public void draw(Batch spriteBatch, float alpha) {
        validate();
        // The sprite batch is ended before the 3D render and begun again afterwards, so the model
        // is drawn between the earlier sprites and the lens.
        spriteBatch.end();
        Vector2 center = localToStageCoordinates(new Vector2(getWidth() / 2f, getHeight() / 2f));
        //unproject
        center.y = Gdx.graphics.getHeight() - center.y - 1;
        Vector3 modelCenter = camera.unproject(new Vector3(center.x, center.y, camera.near),
                0f, 0f, camera.viewportWidth, camera.viewportHeight);
        planet.transform.setTranslation(modelCenter.x, modelCenter.y, 0f);
        modelBatch.begin(camera);
        modelBatch.render(planet);
        modelBatch.end();

        spriteBatch.begin();
        lens.setPosition(lensX + getX(), lensY + getY());
        lens.draw(spriteBatch, alpha);
    }

    @Override
    public void act(float delta) {
        // Spins 5 degrees per second of frame time.
        planet.transform.rotate(Vector3.Y, delta * 5);
    }

    /**
     * Removes the emissive color attribute from each material of the planet instance; the
     * constructor calls it once, before the bounds are measured.
     */
    public void removeEmissiveColor() {
        for (Material material : planet.materials) {
            material.remove(ColorAttribute.Emissive);
        }
    }
}
