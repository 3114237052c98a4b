/*
 * Pooled map marker for a dungeon, using the same obtain, freePool and dispose pattern as the
 * other markers. setData shows the dungeon type's icon and its level, and draws one image per part
 * from actors named part_0, part_1 and so on. Completed parts get "battle_c_up" and the rest get
 * "battle_c_down". The dungeon is stored as the user object of the marker, its icon and its
 * layout.
 */
package com.belreno.game.gui.widgets.map;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.mvc.vo.DungeonDescriptor;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;

public class DungeonMarker extends JsonWidget {
	
private static final int STOCK = 8;
	
	private static Array<DungeonMarker> pool = new Array<DungeonMarker>();
	private static int pointer = 0;
	
	public static DungeonMarker obtain(DungeonDescriptor dungeon,Skin skin){
		
		if(pointer >= pool.size){
			// Once every pooled marker is in use, the pool grows to more than pointer + STOCK
			// markers.
			while (pointer + STOCK >= pool.size) {
				pool.add(new DungeonMarker(skin));
			}
		}
		
		DungeonMarker cMarker = pool.get(pointer);
		pointer++;
		
		cMarker.setData(dungeon);
		
		return cMarker;
	}
	
	public static void freePool(){
		for(DungeonMarker cMarker:pool){
			cMarker.setUserObject(null);
			cMarker.clearListeners();
		}
		
		pointer = 0;
	}
	
	public static void dispose(){
		freePool();
		
		pool.clear();
		
		pointer = 0;
	}
	
	
	
	
	private DungeonDescriptor dungeon;
	
	private InflatedImage icon;
	private InflatedLabel level;
	private InflatedHGroup parts;
	

	public DungeonMarker(Skin skin) {
		super("layout/marker_dungeon.json", skin);
		
		icon = (InflatedImage) layout.findActor("icon");
		level = (InflatedLabel) layout.findActor("level");
		parts = (InflatedHGroup) layout.findActor("parts");
	
	}

	private void setData(DungeonDescriptor dungeon){
		
		this.dungeon = dungeon;

		icon.setDrawable(skin.getDrawable(dungeon.type.iconRes));
		
		level.setText(String.valueOf(dungeon.level));
		
		InflatedImage part;
		
		// Parts with no matching part_i actor in the layout are skipped, so only as many parts as
		// the layout holds can be shown. Example: completedCount 2 with 4 parts gives part_0 and
		// part_1 up, and part_2 and part_3 down.
		for(int i=0; i<dungeon.completedCount; i++){
			part = (InflatedImage)parts.findActor("part_"+i);
			if(part != null){
				part.setDrawable(skin.getDrawable("battle_c_up"));
			}
		}
		// If completedCount is at least parts.size, this loop does nothing.
		for(int i=dungeon.completedCount; i<dungeon.parts.size; i++){
			part = (InflatedImage)parts.findActor("part_"+i);
			if(part != null){
				part.setDrawable(skin.getDrawable("battle_c_down"));
			}
		}
		
		setUserObject(dungeon);
	}
	
	@Override
	public void setUserObject (Object object) {
		super.setUserObject(object);
		icon.setUserObject(object);
		layout.setUserObject(object);
    }
}
