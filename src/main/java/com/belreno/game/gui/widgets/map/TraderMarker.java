/*
 * Supplies reusable, touchable map markers for traders, using the same static pool scheme as
 * region markers: obtain hands out the next marker and grows the pool in steps of STOCK+1, and
 * freePool clears each marker's data and listeners and rewinds the pointer.
 */
package com.belreno.game.gui.widgets.map;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.mvc.vo.TraderDescriptor;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedImage;

public class TraderMarker extends JsonWidget {

	private static final int STOCK = 8;
	
	private static Array<TraderMarker> pool = new Array<TraderMarker>();
	private static int pointer = 0;	
	
	public static TraderMarker obtain(TraderDescriptor data, Skin skin){
		if(pointer >= pool.size){
			while(pointer + STOCK >= pool.size){
				pool.add(new TraderMarker(skin));
			}
		}
		
		TraderMarker marker = pool.get(pointer);
		pointer++;
		
		marker.setData(data);
		
		return marker;
		
	}
	
	public static void freePool(){
		for(TraderMarker marker : pool){
			marker.setUserObject(null);
			marker.clearListeners();
		}
		pointer=0;
	}
	
	public static void dispose(){
		// Empties the pool, so the next obtain builds fresh markers.
		pool.clear();
		pointer = 0;
	}
	
	/**
	 * Field initializers run after the JsonWidget constructor, so layout is already inflated when
	 * these lookups happen.
	 */
	private InflatedImage frame = (InflatedImage)layout.findActor("frame");
	private InflatedImage avatar = (InflatedImage)layout.findActor("avatar");
	private TraderMarker(Skin skin) {
		super("layout/marker_trader.json", skin);
	}
	
	private void setData(TraderDescriptor data){
		try{
			// If the drawable lookup fails, the avatar is cleared.
			avatar.setDrawable(skin.getDrawable(data.icon));
		} catch(Exception e){
			avatar.setDrawable(null);
		}
		setTouchable(Touchable.enabled);
		setUserObject(data);
	}
	
	@Override
	public void setUserObject(Object object) {
		super.setUserObject(object);
		// Mirrors the data onto the frame and the layout, so the null from freePool clears all
		// three.
		frame.setUserObject(object);
		layout.setUserObject(object);
	}
}
