/*
 * Supplies reusable map markers for regions, each inflated from a JSON layout and showing a
 * building icon when the region has one. obtain hands out markers in order from a shared static
 * pool and grows it as needed, while freePool rewinds the pool so the same instances are handed
 * out again.
 */
package com.belreno.game.gui.widgets.map;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.BuildProxy;
import com.belreno.game.mvc.vo.BuildingType;
import com.belreno.game.mvc.vo.RegionVo;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedImage;

public class RegionMarker extends JsonWidget {

	private static final int STOCK = 8;
	
	private static Array<RegionMarker> pool = new Array<RegionMarker>();
	private static int pointer = 0;	
	
	public static RegionMarker obtain(RegionVo data, Skin skin){
		// Grows only once every pooled marker is handed out, and the loop adds STOCK+1 markers,
		// e.g. pointer 0 and size 0 end at size 9.
		if(pointer >= pool.size){
			while(pointer + STOCK >= pool.size){
				pool.add(new RegionMarker(skin));
			}
		}
		
		RegionMarker marker = pool.get(pointer);
		pointer++;
		
		marker.setData(data);
		
		return marker;
		
	}
	
	public static void freePool(){
		for(RegionMarker marker : pool){
			marker.setUserObject(null);
			marker.clearListeners();
		}
		// Markers obtained before this call are handed out again by later obtain calls.
		pointer=0;
	}
	
	public static void dispose(){
		freePool();
		pool.clear();
		pointer = 0;
	}
	
	private RegionMarker(Skin skin) {
		super("layout/marker_region.json", skin);
	}
	
	private void setData(RegionVo data){
		// When buildingType is null the icon keeps its current drawable.
		if(data.buildingType != null){
			InflatedImage icon = (InflatedImage) layout.findActor("icon");
			BuildProxy buildProxy = (BuildProxy)GameFacade.getInstance().retrieveProxy("BuildProxy");
			BuildingType buildingType = buildProxy.getBuildDescriptor(data.buildingType);
			icon.setDrawable(skin.getDrawable(buildingType.icon));
		}
		setTouchable(Touchable.disabled);
		setUserObject(data);
	}
	
	@Override
	public void setUserObject(Object object) {
		super.setUserObject(object);
		layout.setUserObject(object);
	}
}
