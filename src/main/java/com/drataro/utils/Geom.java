package com.drataro.utils;

public class Geom
{
	
	public static final int ANGLE_MAX = 180;
	public static final int ANGLE_MIN = -180;
	public static final int ANGLE_OFFSET = 5;

	
	/**
	 * Calculates the angle of the vector from (0 | 0) to (x | y), measured from the X-Axis.
	 * @param x x-difference
	 * @param y y-difference
	 * @return the resulting angle in degrees, Range: (-180, 180]
	 */
	public static double angle(float x, float y)
	{
		double theta = -1000;
		if(x == 0)
		{
			// The origin has no direction and is reported as 0.
			if(y == 0)
				theta = 0;
			else if(y>0)
				theta = 0.5*Math.PI;
			else
				theta = -(0.5*Math.PI);
		}
		else if(x>0)
			theta = (float)Math.atan(y/x);
		else
			theta = (float)Math.atan(y/x) + Math.PI;
		return normalizeAngle(theta*180/Math.PI);
	}
	
	public static double normalizeAngle(double angle)
	{
		while(angle > 180)
			angle -= 360;
		while(angle <= -180)
			angle += 360;
		return angle;
	}
	
}
