/*
 * Draws an inflated widget at a fixed battle-grid point each frame: the grid projects the point to
 * the screen, and the widget is centred horizontally on it.
 */
package com.belreno.game.gui.widgets.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector3;
import com.drataro.inflater.widgets.InflatedWidget;

public class BattleSprite {
	private Vector3 tmp=new Vector3();
	protected InflatedWidget drawer;
	protected float x;
	protected float y;
	protected float z;
	protected Color color;
	
	public BattleSprite(InflatedWidget drawer, float x, float y, float z, Color color) {
		super();
		this.drawer = drawer;
		this.x = x;
		this.y = y;
		this.z = z;
		this.color = color;
	}
	
	/**
	 * Empty hook that BattleWidget calls before each draw.
	 */
	public void update(){
		
	}
	
	public void draw(Batch batch, BattleGrid grid){
		grid.calculateScreenPosition(x, y, z, tmp);
		drawer.setColor(color);
		// Besides being used in the projection, z is added again to the screen y.
		drawer.setBounds(tmp.x-drawer.getPrefWidth()/2, tmp.y+z, drawer.getPrefWidth(), drawer.getPrefHeight());
		drawer.draw(batch, 1);
	}
}
