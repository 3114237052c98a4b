package com.drataro.utils;

import com.badlogic.gdx.math.Vector3;

public class MathUtils
{
	private static int uniqueInt;
	
	/**returns unique int values descending from 0 to a 32Bit minimum*/
	public static int getUniqueInt()
	{
		// Post-decrement: the first call returns 0, then -1, -2, and so on, wrapping to positive
		// after Integer.MIN_VALUE.
		return uniqueInt--;
	}
	
	public static Vector3 prod(Vector3 v1, Vector3 v2, Vector3 dest)
	{
		return dest.set(v1.y*v2.z - v1.z*v2.y,
						-v1.x*v2.z + v1.z*v2.x,
						v1.x*v2.y - v1.y*v2.x);
	}
	
	/**
	 * Checks whether v lies in the range between v1 and v2, bounds included
	 * @param v the value to check
	 * @param v1 first bound
	 * @param v2 second bound
	 * @return true if v is within the range
	 */
	public static boolean isInRange(float v, float v1, float v2)
	{
		if(v1==v2)
			return v==v1;
		// l is v's fraction of the way from v1 to v2, so the bounds work in either order. E.g.
		// v=5, v1=10, v2=0 gives l=0.5.
		float l = (v - v1) / (v2 - v1);
		return l >= 0 && l <= 1;
	}
}
