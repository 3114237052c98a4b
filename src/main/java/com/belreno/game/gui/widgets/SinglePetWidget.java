/*
 * Renders one pet's 3D model with a flat textured shadow under it, inside a scene2d widget, using
 * a ModelBatch and camera supplied by the caller. The constructor sets up the camera, builds the
 * shadow quad from the model's bounding box, and installs a RotCameraController behind any
 * existing input processor. layout() slides the camera sideways so the model at the origin appears
 * under a point inside this widget's bounds. When the widget leaves its stage, setStage restores
 * the previous input processor and drops its references, while dispose() must be called on its own
 * to free the shadow model.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.belreno.game.gui.widgets.battle.BattleModel;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.drataro.utils.RotCameraController;

public class SinglePetWidget extends WidgetGroup {
    private final String TAG = getClass().getName();
    private ModelBatch modelBatch;
    private Camera camera;
    private PetInstance petInstance;

    private ModelInstance petShadow;
    private Environment environment;
    private Skin skin;
    private Vector3 tmp1 = new Vector3();
    private float cameraStartX;

    private InputProcessor oldInputProcessor;

    public SinglePetWidget(PetInstance instance, ModelBatch batch, Camera camera, Skin skin) {
        modelBatch = batch;
        this.camera = camera;
        petInstance = instance;
        this.skin = skin;
        petShadow = createShadow(instance.getModel());
        environment = new Environment();
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, Color.WHITE));

        camera.near = 0.1f;
        camera.far = 50;
        camera.lookAt(0, 0, 0);
        camera.position.set(0, 1, 3);
        camera.update();
        // This starting x is the base for every sideways shift in layout(), so shifts never add up
        // over repeated layouts.
        cameraStartX = camera.position.x;

        instance.setIdleAnimation();

        // The current processor is kept so setStage(null) can put it back.
        oldInputProcessor = Gdx.input.getInputProcessor();
        InputProcessor newInputProcessor;

        // The multiplexer offers events to the existing processor first, so any event it consumes
        // never reaches the camera controller.
        if(oldInputProcessor != null) {
            newInputProcessor = new InputMultiplexer(
                    oldInputProcessor,
                    new RotCameraController(camera)
            );
        }
        else newInputProcessor = new RotCameraController(camera);

        Gdx.input.setInputProcessor(newInputProcessor);
    }

    @Override
    public void layout() {
        super.layout();

        // The target point is the widget's horizontal centre, one tenth of its height above its
        // bottom edge.
        float x = getX() + getWidth() * .5f;
        float y = getY() + getHeight() * .1f;

        // The pick ray goes from the camera through that point across the camera's full viewport.
        Ray ray = camera.getPickRay(x, y, 0, 0, camera.viewportWidth, camera.viewportHeight);
        Vector3 direction = new Vector3(ray.direction);
        // The ray points toward negative z, so the scale factor is negative and flips the sign of
        // x. For a camera at z 3, the result is the negated x offset at which the ray meets the z
        // = 0 plane. Adding it to the camera's x brings the model at x = 0 under the target point.
        direction.scl(camera.position.z / direction.z);

        camera.position.x = cameraStartX + direction.x;
        camera.update();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Validates first so any pending layout moves the camera before this frame is drawn.
        validate();
        // The model's animation advances by the frame delta on every draw call.
        petInstance.getModel().update(Gdx.graphics.getDeltaTime());
        // The model is drawn with its own batch and the 3D camera; the scene2d batch passed in is
        // not used.
        modelBatch.begin(camera);

        BattleModel model = petInstance.getModel();
        modelBatch.render(model, environment);
        // The shadow copies the model's translation, uniform scale (taken from the x scale) and
        // rotation around Y, so it stays under the model as it moves and turns.
        petShadow.transform.setToTranslation(model.transform.getTranslation(tmp1));
        petShadow.transform.scl(model.transform.getScaleX());
        petShadow.transform.rotate(Vector3.Y, model.getTotalRatation());
        modelBatch.render(petShadow, environment);

        modelBatch.end();
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);

        // A null stage means the widget was removed.
        if(stage == null) {
            if(oldInputProcessor != null) {
                Gdx.input.setInputProcessor(oldInputProcessor);
                oldInputProcessor = null;
            }

            // The batch, pet and camera belong to the caller, so they are only dereferenced here,
            // not disposed.
            modelBatch = null;
            petInstance = null;
            camera = null;
        }
    }

    /** Releases the shadow model that this widget built; the screen calls it when it is removed. */
    public void dispose() {
        // The shadow model is built by this widget, so releasing it is this widget's job; setStage
        // does not do it.
        petShadow.model.dispose();
    }

    @Override
    public float getPrefWidth() {
        // Preferred size equals current size, so parents keep whatever size they assign.
        return getWidth();
    }

    @Override
    public float getPrefHeight() {
        return getHeight();
    }

    private ModelInstance createShadow(BattleModel model) {
        // The shadow texture is the skin region named "shadow".
        TextureRegion shadowRegion = skin.getRegion("shadow");
        BoundingBox box = model.getBoundingBox();
        float halfW =  box.getWidth() / 2;
        float halfD = box.getDepth() / 2;

        ModelBuilder builder = new ModelBuilder();
        Material material = new Material();
        material.set(TextureAttribute.createDiffuse(shadowRegion));
        // Blending lets transparent parts of the shadow texture show the scene behind it.
        material.set(new BlendingAttribute(true, 1f));

        // A flat quad in the y = 0 plane covering the model's width and depth footprint, centred
        // on the origin.
        Model shadowModel = builder.createRect(
                -halfW, 0, -halfD,
                -halfW, 0, halfD,
                halfW, 0, halfD,
                halfW, 0, -halfD,
                1, 1, 1,
                material,
                VertexAttributes.Usage.Position | VertexAttributes.Usage.TextureCoordinates
        );

        return new ModelInstance(shadowModel);
    }

    @Override
    public float getMinHeight() {
        return 0;
    }

    @Override
    public float getMinWidth() {
        return 0;
    }
}
