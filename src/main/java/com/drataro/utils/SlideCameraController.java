package com.drataro.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

/**
 * Camera control that slides the camera sideways with horizontal drags and tilts it around the
 * target with vertical drags, each within limits counted from where the camera started.
 */
public class SlideCameraController extends GestureDetector
{
	private boolean multiTouch;
	protected int button;
	private int touched;
	private float startX;
	private float startY;
	
	private final Vector3 tmpV1 = new Vector3();
	/** The point the camera tilts around; it slides along with the camera. */
	public Vector3 target = new Vector3();
	
	public int slideButton = 0;
	/**
	 * Largest tilt away from the start, up or down, in degrees. A drag over the full screen
	 * height covers the whole range.
	 */
	public float rotateXAngleMax = 0;
	/**
	 * Largest slide away from the start, left or right, in world units. A drag over the full
	 * screen width covers the whole range.
	 */
	public float slideMax = 0;
	
	private float rotateXAngle = 0;
	private float slide = 0;
	
	public Camera camera;
	
	public SlideCameraController(Camera camera)
	{
		super(new GestureDetector.GestureAdapter());
		button = -1;
		this.camera = camera;
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		// touched is a bitmask of pressed pointers; a second finger cancels the drag.
		touched |= 1 << pointer;
		multiTouch = !MathUtils.isPowerOfTwo(touched);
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
		touched &= -1 ^ (1 << pointer);
		multiTouch = !MathUtils.isPowerOfTwo(touched);
		if(button == this.button)
			this.button = -1;
		return super.touchUp(screenX, screenY, pointer, button);
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		boolean processed = super.touchDragged(screenX, screenY, pointer);
		if(!processed && button >= 0)
		{
			// Deltas are fractions of the screen size. Screen Y grows downward, hence the
			// reversed Y.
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
		if (button == slideButton)
		{
			camera.normalizeUp();
			// The right axis, flattened to y = 0 so that sliding keeps the height and the tilt
			// turns around a horizontal axis.
			tmpV1.set(camera.direction).crs(camera.up).y = 0f;
			tmpV1.nor();
			
			// Dragging right moves the scene right, so the camera goes left.
			float newSlide = MathUtils.clamp(slide - deltaX * 2f * slideMax, -slideMax, slideMax);
			float move = newSlide - slide;
			slide = newSlide;
			camera.position.mulAdd(tmpV1, move);
			target.mulAdd(tmpV1, move);
			
			float newAngle = MathUtils.clamp(rotateXAngle + deltaY * 2f * rotateXAngleMax, -rotateXAngleMax, rotateXAngleMax);
			float turn = newAngle - rotateXAngle;
			rotateXAngle = newAngle;
			if (turn != 0) camera.rotateAround(target, tmpV1, turn);
		}
		camera.update();
		return true;
	}
}
