package com.drataro.utils;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/**
 * Camera control that slides the camera sideways with horizontal drags and tilts it around the
 * target with vertical drags, each within limits counted from where the camera started. The touch
 * handling is RotCameraController's.
 */
public class SlideCameraController extends RotCameraController
{
	private final Vector3 right = new Vector3();
	/**
	 * Largest slide away from the start, left or right, in world units. A drag over the full
	 * screen width covers the whole range; rotateXAngleMax likewise bounds the tilt, in degrees.
	 */
	public float slideMax = 0;
	
	private float tilt = 0;
	private float slide = 0;
	
	public SlideCameraController(Camera camera)
	{
		super(camera);
	}
	
	@Override
	protected boolean process(float deltaX, float deltaY, int button)
	{
		if (button == rotateButton)
		{
			camera.normalizeUp();
			// The right axis, flattened to y = 0 so that sliding keeps the height and the tilt
			// turns around a horizontal axis.
			right.set(camera.direction).crs(camera.up).y = 0f;
			right.nor();
			
			// Dragging right moves the scene right, so the camera goes left.
			float newSlide = MathUtils.clamp(slide - deltaX * 2f * slideMax, -slideMax, slideMax);
			float move = newSlide - slide;
			slide = newSlide;
			camera.position.mulAdd(right, move);
			target.mulAdd(right, move);
			
			float newTilt = MathUtils.clamp(tilt + deltaY * 2f * rotateXAngleMax, -rotateXAngleMax, rotateXAngleMax);
			float turn = newTilt - tilt;
			tilt = newTilt;
			if (turn != 0) camera.rotateAround(target, right, turn);
		}
		camera.update();
		return true;
	}
}
