/*
 * Draws a texture region scaled to cover the whole target area while keeping its aspect ratio,
 * cutting the overflow equally from both sides, like a cover fit. The region can be swapped at any
 * time, and a tint color is multiplied into the batch color during drawing.
 */
package com.drataro.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class CropDrawable extends BaseDrawable
{
	private TextureRegion region;
	/**
	 * Tint multiplied into the batch color; it is white by default, so it has no effect unless
	 * changed through getColor.
	 */
	private final Color color = new Color(1, 1, 1, 1);
	
	public CropDrawable(TextureRegion region)
	{
		this.region = region;
	}
	
	public CropDrawable()
	{
	}
	
	public TextureRegion getRegion () 
	{
		return region;
	}

	/** Sets the region used to draw the image. */
	public void setRegion (TextureRegion region) 
	{
		this.region = region;
	}
	
	/** Draws the region scaled to fill the area, cropping the overflow equally on both sides. */
	@Override
	public void draw(Batch batch, float x, float y, float width, float height) 
	{
		// Without a region nothing is drawn and the batch color is left untouched.
		if(region == null)
			return;
		// Saved so the tint applied next can be undone at the end of draw.
		float color = batch.getPackedColor();
		batch.setColor(batch.getColor().mul(this.color));
		
		Texture texture = region.getTexture();
		int regionWidth = region.getRegionWidth();
		int regionHeight = region.getRegionHeight();
		// The larger scale factor covers the area, and dividing by it gives how many region pixels
		// stay visible: a 100x50 region in a 200x200 area gives scale 4, so 50x50 pixels are
		// visible.
		float visibleWidth = width / Math.max(width/regionWidth, height/regionHeight);
		float visibleHeight = height / Math.max(width/regionWidth, height/regionHeight);
		// Region pixels cut from each side; in the example above this is 25 horizontally and 0
		// vertically.
		float U = (regionWidth - visibleWidth)*0.5f;
		float V = (regionHeight - visibleHeight)*0.5f;
		float U2 = region.getU();
		float V2 = region.getV();
		float U3 = region.getU2();
		float V3 = region.getV2();
		// Pixel crops become texture coordinates by interpolating between the region's own u/v
		// bounds, so in the example u runs from 25% to 75% of the region.
		float cropU = U2+(U3-U2)*U/regionWidth;
		float cropV = V2+(V3-V2)*V/regionHeight;
		U3 = U2+(U3-U2)*(regionWidth-U)/regionWidth;
		V3 = V2+(V3-V2)*(regionHeight-V)/regionHeight;
		U2 = cropU;
		V2 = cropV;
		// Starting at y+height with a negative height puts the v coordinate at the top edge of the
		// area.
		batch.draw(texture, x, y+height, width, -height, U2, V2, U3, V3);
			
		batch.setPackedColor(color);
	}
	
	public Color getColor () 
	{
		return color;
	}
}
