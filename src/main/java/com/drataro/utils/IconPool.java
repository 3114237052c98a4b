/*
 * Pools scene2d Image actors for reuse as icons: obtain takes a pooled or new Image and applies a
 * drawable, scaling and size, and reset drops the drawable when an Image is freed back to the
 * pool.
 */
package com.drataro.utils;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;

public class IconPool extends Pool<Image>
{
	public IconPool(int initialCapacity)
	{
		super(initialCapacity);
	}
	
	public Image obtain(Drawable drawable, Scaling scaling, float width, float height)
	{
		Image i = super.obtain();
		i.setDrawable(drawable);
		i.setScaling(scaling);
		i.setSize(width, height);
		return i;
	}
	
	protected Image newObject()
	{
		return new Image();
	}
	
	protected void reset(Image image)
	{
		image.setDrawable(null);
	}
}
