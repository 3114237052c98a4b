package com.belreno.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;

public class RotCameraController extends GestureDetector {
    public int rotateButton = Buttons.LEFT;
    protected int button = -1;

    public Camera camera;

    private final Vector3 tmpV1 = new Vector3();
    private final Vector3 tmpV2 = new Vector3();

    private boolean multiTouch;
    private int touched;
    private float startX, startY;

    public Vector3 target = new Vector3();
    public float rotateAngle = 360;
    public float rotateXAngleMax   = 0f;
    private    float rotateXAngle     = 0f;

    public RotCameraController (Camera camera) {
        super(new GestureAdapter());
        this.camera = camera;
    }

    /** Register that the given pointer is now touching the screen. */
    @Override
    public boolean touchDown (int screenX, int screenY, int pointer, int button) {
        // One bit per pointer. More than one bit set means multi-touch.
        touched |= (1 << pointer);
        multiTouch = !com.badlogic.gdx.math.MathUtils.isPowerOfTwo(touched);
        // A second finger cancels rotation until all tracked buttons are released. The start point
        // is taken only from the first finger.
        if (multiTouch)
            this.button = -1;
        else if (this.button < 0) {
            startX = screenX;
            startY = screenY;
            this.button = button;
        }

        return super.touchDown(screenX, screenY, pointer, button);
    }

    /** Removes the pointer from access, so the next pointer can be registered. */
    @Override
    public boolean touchUp (int screenX, int screenY, int pointer, int button) {
        // Clears this pointer's bit, since -1 ^ mask equals ~mask.
        touched &= -1 ^ (1 << pointer);
        multiTouch = !com.badlogic.gdx.math.MathUtils.isPowerOfTwo(touched);
        if (button == this.button) this.button = -1;
        return super.touchUp(screenX, screenY, pointer, button);
    }

    /** Processes a drag event.
     * @param screenX The x-coordinate, origin is in the upper left corner
     * @param screenY The y-coordinate, origin is in the upper left corner
     * @param pointer the pointer for the event.
     * @return whether the input was processed */
    @Override
    public boolean touchDragged (int screenX, int screenY, int pointer) {
        boolean result = super.touchDragged(screenX, screenY, pointer);
        // Gestures consumed by the detector, or drags with no tracked button, do not rotate.
        if (result || button < 0) return result;

        // Deltas are fractions of the screen size. Y is inverted because screen y grows downward.
        final float deltaX = (screenX - startX) / Gdx.graphics.getWidth();
        final float deltaY = (startY - screenY) / Gdx.graphics.getHeight();
        startX = screenX;
        startY = screenY;
        return process(deltaX, deltaY, button);
    }

    protected boolean process (float deltaX, float deltaY, int button) {

        if (button == rotateButton) {
            // direction × up with y zeroed gives a horizontal axis for pitch.
            tmpV1.set(camera.direction).crs(camera.up).y = 0f;
            // Pitch is applied only while the running total stays under rotateXAngleMax. With the
            // default 0, pitch never happens.
            if (Math.abs(rotateXAngle - rotateAngle * deltaY) < rotateXAngleMax) {
                rotateXAngle -= rotateAngle * deltaY;
                camera.rotateAround(target, tmpV1.nor(), deltaY * rotateAngle);
            }
            // Yaw about world Y is always applied. A full-width drag with rotateAngle 360 turns
            // the camera once around target.
            camera.rotateAround(target, Vector3.Y, deltaX * (-rotateAngle));
        }

        camera.update();
        return true;
    }

}
