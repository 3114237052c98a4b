/*
 * Draws a texture region tiled across the target area instead of stretched, along x, y, both or
 * neither, with a tint multiplied into the batch color. draw saves the batch color, picks one of
 * four private routines from repeatX and repeatY, then restores the color. Each routine lays whole
 * region-sized tiles starting at the lower-left corner and fills the leftover strips with partial
 * tiles cut from the region. tint copies the flags, color and padding into a new instance.
 */
package com.drataro.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class RepeatDrawable extends TextureRegionDrawable
{
	/**
	 * Tint multiplied into the batch color; white by default, so it has no effect.
	 */
	private final Color color = new Color(1, 1, 1, 1);
	public boolean repeatX;
	public boolean repeatY;
	
	public RepeatDrawable()
	{
		repeatX = true;
		repeatY = true;
	}
	
	public RepeatDrawable (TextureRegion region)
	{
		super(region);
		repeatX = true;
		repeatY = true;
	}
	
	public RepeatDrawable (TextureRegionDrawable drawable) 
	{
		super(drawable);
		repeatX = true;
		repeatY = true;
	}
	
	public RepeatDrawable setRepeat(boolean repeatX, boolean repeatY)
	{
		this.repeatX = repeatX;
		this.repeatY = repeatY;
		return this;
	}
	
	/** Draw the Drawable at the specified location and size. */
	public void draw (Batch batch, float x, float y, float width, float height) 
	{
		// Saved before tinting and restored after drawing so the tint does not leak into later
		// draws.
		float color = batch.getPackedColor();
		batch.setColor(batch.getColor().mul(this.color));

		if(repeatX && repeatY)
		{
			drawXYRepeat(batch, x, y, width, height);	
		}
		else if(repeatX)
		{
			drawXRepeat(batch, x, y, width, height);
		}
		else if(repeatY)
		{
			drawYRepeat(batch, x, y, width, height);
		}
		else
			drawNoRepeat(batch, x, y, width, height);
		
		batch.setPackedColor(color);
	}
	
	/** Get the color for render this TextureRegionDrawable */
	public Color getColor () 
	{
		return color;
	}
	
	/** Creates a new drawable that renders the same as this drawable
	* tinted the specified color.
	* Set to correct repeat value */

	@Override
	public RepeatDrawable tint(Color color)
	{
		// The constructors always turn both flags on, so they are copied explicitly to keep a
		// disabled axis disabled in the tinted copy.
		RepeatDrawable drawable = new RepeatDrawable(this);
		drawable.repeatX = repeatX;
		drawable.repeatY = repeatY;
		drawable.color.set(color);
		drawable.setLeftWidth(getLeftWidth());
		drawable.setRightWidth(getRightWidth());
		drawable.setTopHeight(getTopHeight());
		drawable.setBottomHeight(getBottomHeight());
		return drawable;
	}
	
	
	private void drawNoRepeat(Batch batch, float x, float y, float width, float height)
	{
		batch.draw(getRegion(), x, y, width, height);	
	}
	
	private void drawXRepeat(Batch batch, float x, float y, float width, float height)
	{
		TextureRegion region = getRegion();
		
		float tileWidth = region.getRegionWidth();
		// Example: width 250 with a 100-pixel tile gives 2 full tiles at x and x+100, then a
		// 50-pixel partial tile at x+200.
		int tiles = (int)(width/tileWidth);
		float rest = width - tileWidth*tiles;
		for(int i = 0; i < tiles; i++, x+=tileWidth)
		{
			batch.draw(region, x, y, tileWidth, height);
		}
		
		Texture texture = region.getTexture();
		float U1 = region.getU();
		float V2 = region.getV2();
		
		if(rest > 0)
		{
			// Dividing the leftover pixels by the texture width converts them to texture space, so
			// the partial tile shows the region's leftmost rest pixels.
			float U2 = U1 + (rest/texture.getWidth());
			float V1 = region.getV();
			// V2 is passed as v and V1 as v2, matching the orientation the TextureRegion overload
			// uses for the full tiles.
			batch.draw(	texture, x, y, rest, height, U1, V2, U2, V1);
		}
	}
	
	private void drawYRepeat(Batch batch, float x, float y, float width, float height)
	{
		TextureRegion region = getRegion();
		
		float tileHeight = region.getRegionHeight();
		int tiles = (int)(height/tileHeight);
		float rest = height - tileHeight*tiles;
		for(int i = 0; i < tiles; i++, y+=tileHeight)
		{
			batch.draw(region, x, y, width, tileHeight);
		}
		
		Texture texture = region.getTexture();
		float U1 = region.getU();
		float V2 = region.getV2();
		
		if(rest > 0)
		{
			float U2 = region.getU2();
			// The partial tile takes the strip just above the region's V2 edge, which is the part
			// drawn at the bottom of a full tile.
			float V1 = V2 - (rest/texture.getHeight());
			batch.draw(	texture, x, y, width, rest, U1, V2, U2, V1);
		}
	}
	
	private void drawXYRepeat(Batch batch, float x, float y, float width, float height)
	{
		TextureRegion region = getRegion();
		
		// Keeps the left edge for the top strip, because the grid loop advances x.
		float offX = x;
		
		float tileWidth = region.getRegionWidth();
		float tileHeight = region.getRegionHeight();
		int xTiles = (int)(width/tileWidth);
		int yTiles = (int)(height/tileHeight);
		float xRest = width - tileWidth*xTiles;
		// Example: a 250x130 area with 100x100 tiles gives a 2x1 grid, a 50x100 right column
		// piece, a 50x30 corner piece and two 100x30 top pieces.
		float yRest = height - tileHeight*yTiles;
		
		float y2 = y;
		// When this loop ends, x sits at the right edge of the full tiles, where the leftover
		// column is drawn.
		for(int i = 0; i < xTiles; i++, x+=tileWidth)
		{
			y2 = y;
			for(int i2 = 0; i2 < yTiles; i2++, y2+=tileHeight)
			{
				batch.draw(region, x, y2, tileWidth, tileHeight);
			}
		}
		
		Texture texture = region.getTexture();
		float U1 = region.getU();
		float V2 = region.getV2();
		
		if(xRest > 0)
		{
			float U2 = U1 + (xRest/texture.getWidth());
			float V1 = region.getV();
			// This column loop advances y row by row, so afterwards y is at the top of the grid,
			// where the corner piece goes.
			for(int i2 = 0; i2 < yTiles; i2++, y+=tileHeight)
				batch.draw(	texture, x, y, xRest, tileHeight, U1, V2, U2, V1);
			if(yRest > 0)
			{
				V1 = V2 - (yRest/texture.getHeight());
				batch.draw(	texture, x, y, xRest, yRest, U1, V2, U2, V1);
			}
			// Keeps y2 at the top of the grid for the top strip below.
			y2 = y;
		}
		if(yRest > 0)
		{
			float U2 = region.getU2();
			float V1 = V2 - (yRest/texture.getHeight());
			// The top strip covers only the full-tile columns, because the corner was already
			// drawn in the column branch.
			for(int i = 0; i < xTiles; i++, offX+=tileWidth)
				batch.draw(	texture, offX, y2, tileWidth, yRest, U1, V2, U2, V1);
			
		}
	}
	
}
