/*
 * Turns single-pointer drags into orbit rotation of a camera around a target point, layered on
 * libGDX gesture detection. touchDown and touchUp track pressed pointers in a bit mask, and a
 * second pointer cancels rotation by clearing the recorded button. touchDragged converts pixel
 * movement into screen fractions for process. process tilts the camera vertically, reverts the
 * tilt if the angle around X leaves the min and max range, then turns the camera around the world
 * Y axis.
 */
package com.drataro.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

/**The camera control for any rotateable camera.*/
public class RotCameraController extends GestureDetector
{
	private boolean multiTouch;
	protected int button;
	/**
	 * Bit mask with one bit per pointer currently down.
	 */
	private int touched;
	private float startX;
	private float startY;
	
	private final Vector3 tmpV1 = new Vector3();
	private final Vector3 tmpV2 = new Vector3();
	public Vector3 target = new Vector3();
	
	public int rotateButton = 0;
	public float rotateAngle = 360f;
	/**
	 * With the default min and max both 0, every vertical tilt is reverted, so vertical rotation
	 * stays locked until these are set.
	 */
	public float rotateXAngleMin = 0;
	public float rotateXAngleMax = 0;
	
	private float rotateXAngle = 0;
	
	private Quaternion camRotation = new Quaternion();
	
	public Camera camera;
	
	public RotCameraController(Camera camera) 
	{
		super(new GestureDetector.GestureAdapter());
		button = -1;
		this.camera = camera;
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		touched |= 1 << pointer;
		// After the bit is set, more than one set bit means a second pointer is down.
		multiTouch = !com.badlogic.gdx.math.MathUtils.isPowerOfTwo(touched);
		if(multiTouch)
		{
			this.button = -1;
		}
		else if(this.button < 0)
		{
			
			startX = screenX;
			startY = screenY;
			this.button = button;
		}
		return super.touchDown(screenX, screenY, pointer, button);
	}
	
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		// XOR with -1 inverts the pointer's bit, so the AND clears only that pointer.
		touched &= -1 ^ (1 << pointer);
		multiTouch = !com.badlogic.gdx.math.MathUtils.isPowerOfTwo(touched);
		if(button == this.button)
			this.button = -1;
		return super.touchUp(screenX, screenY, pointer, button);
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		boolean processed = super.touchDragged(screenX, screenY, pointer);
		if(!processed && button >=0)
		{
			// Deltas are fractions of the screen size, with y inverted so an upward drag is
			// positive; an 80-pixel drag on an 800-pixel-wide screen gives 0.1, which turns 36
			// degrees at the default rotateAngle.
			final float deltaX = (screenX - startX) / Gdx.graphics.getWidth();
			final float deltaY = (startY - screenY) / Gdx.graphics.getHeight();
			startX = screenX;
			startY = screenY;
			processed = process(deltaX, deltaY, button);
		}
		return processed;
	}
	
    protected boolean process(float deltaX, float deltaY, int button) 
    {
        if (button == rotateButton) 
        {
            camera.normalizeUp();
            // Crossing direction with up gives the camera's right axis, and zeroing y keeps the
            // tilt axis horizontal.
            tmpV1.set(camera.direction).crs(camera.up).y = 0f;
            camera.rotateAround(target, tmpV1.nor(), rotateAngle * deltaY);
            camera.update();
            camera.view.getRotation(camRotation);
            // Read from the view matrix after update, then shifted into (-180, 180] so it can be
            // compared with the signed limits.
            rotateXAngle = camRotation.getAngleAround(Vector3.X);
            if(rotateXAngle > 180) rotateXAngle -= 360;
            // undo the vertical rotation if it leaves the allowed range
            if(rotateXAngle > rotateXAngleMax || rotateXAngle < rotateXAngleMin)
            	camera.rotateAround(target, tmpV1.nor(), (-deltaY) * rotateAngle);
            
            camera.rotateAround(target, Vector3.Y, -deltaX * rotateAngle);
        } 
        // Runs for any recorded button, and the drag is always reported as handled.
        camera.update();
		return true;
	}

}
