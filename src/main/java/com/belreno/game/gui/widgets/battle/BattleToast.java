/*
 * A text label that drifts from a battle-grid point by dx and dz over showTimeMs while fading out.
 * Time advances only inside draw, and completed tells the owner when to drop the toast.
 */
package com.belreno.game.gui.widgets.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector3;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class BattleToast {
	protected float dx=1.5f;
	protected float dz=-3;
	protected int showTimeMs=2000;
	protected float x;
	protected float y;
	protected float z;
	protected String text;
	protected Color color;
	protected float timeMs=0;
	private Vector3 tmp=new Vector3();
	private InflatedWidget drawer;
	private InflatedLabel label;

	public BattleToast(InflatedWidget drawer, float x, float y, float z, String text, Color color) {
		super();
		this.drawer = drawer;
		// The drawer must contain an actor named "text" that is an InflatedLabel.
		this.label = (InflatedLabel) drawer.findActor("text");
		this.x = x;
		this.y = y;
		this.z = z;
		this.text = text;
		this.color = color;
	}
	
	public boolean completed(){
		return timeMs>showTimeMs;
	}
	
	public void draw(Batch batch, float delta, BattleGrid grid){
		timeMs+=delta*1000;
		
		// Fraction of the lifetime elapsed: with the defaults, 500 ms of 2000 gives 0.25, so x
		// moves 0.375, z moves -0.75 and alpha is 0.75. Past 1, nothing is drawn.
		float scale=timeMs/showTimeMs;
		if(scale>1){
			return;
		}
		float _x=x+dx*scale;
		float _y=y;
		float _z=z+dz*scale;
		Vector3 pos=grid.calculateScreenPosition(_x, _y, _z, tmp);
		label.setColor(color);
		label.setText(text);
		drawer.setBounds(pos.x-drawer.getPrefWidth()/2, pos.y, drawer.getPrefWidth(), drawer.getPrefHeight());
		drawer.draw(batch, 1-scale);
	}
}
