/*
 * Pooled portal marker that carries no data: obtain hands out the next instance, freePool rewinds
 * the pointer, and dispose empties the pool.
 */
package com.belreno.game.gui.widgets.map;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.drataro.inflater.JsonWidget;

public class PortalMarker extends JsonWidget {
	
	private static final int STOCK = 8;
	private static Array<PortalMarker> pool = new Array<PortalMarker>();
	private static int pointer = 0;
	
	public static PortalMarker obtain(Skin skin){
		
		// Once every pooled marker is in use, the pool grows to more than pointer + STOCK markers.
		if(pointer >= pool.size){
			while (pointer + STOCK >= pool.size) {
				pool.add(new PortalMarker(skin));
			}
		}
		
		PortalMarker pMarker = pool.get(pointer);
		pointer++;
		
		return pMarker;
	}
	
	/**
	 * Only rewinds the pointer; this class sets no user objects or listeners that would need
	 * clearing.
	 */
	public static void freePool(){
		
		pointer = 0;
	}
	
	public static void dispose(){
		pool.clear();
		
		pointer = 0;
	}
	
	
	private PortalMarker(Skin skin) {
		super("layout/marker_portal.json", skin);
		
		// Both the layout and the widget are untouchable, so a portal marker never receives input.
		layout.setTouchable(Touchable.disabled);
		setTouchable(Touchable.disabled);
	}
}
