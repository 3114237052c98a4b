package com.drataro.inflater;

/**
 * Bounds a widget computes for itself in InflatedWidget.measure, relative to its parent,
 * without moving the actor.
 */
public class WidgetMeasures
{
	public float x;
	public float y;
	public float width;
	public float height;
	
	public void setBounds(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public String toString()
	{
		return "[" + x + ", " + y + ", " + width + ", " + height + "]";
	}
}
