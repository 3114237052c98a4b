/*
 * Map marker for a boss, built from a JSON layout and recycled through a static pool. obtain hands
 * out pooled markers in order through pointer and fills each one from a PetInfoBoss, showing the
 * "alive" or "dead" group based on hp. freePool clears user objects and listeners and rewinds
 * pointer so the same instances are handed out again, and dispose also empties the pool.
 * setUserObject copies the boss onto the child images and the layout, so reading the user object
 * of any of those actors gives the boss.
 */
package com.belreno.game.gui.widgets.map;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.mvc.vo.pet.PetInfoBoss;
import com.belreno.map.util.GeoLocation;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedImage;

public class BossMarker extends JsonWidget {
	
	private static final int STOCK = 8;
	private static Array<BossMarker> pool = new Array<BossMarker>();
	private static int pointer = 0;
	
	public static BossMarker obtain(PetInfoBoss boss,Skin skin){
		
		// When every pooled marker is in use, the pool grows until its size is greater than
		// pointer + STOCK. Example: an empty pool at pointer 0 gets 9 markers, and at pointer 9 it
		// grows to 18.
		if(pointer >= pool.size){
			while (pointer + STOCK >= pool.size) {
				pool.add(new BossMarker(skin));
			}
		}
		
		BossMarker bMarker = pool.get(pointer);
		// Markers below pointer count as handed out until freePool sets pointer back to 0; single
		// markers are never returned.
		pointer++;
		
		bMarker.setData(boss);
		
		return bMarker;
	}
	
	/**
	 * Only user objects, listeners and the pointer are reset; markers stay attached to whatever
	 * parent they were added to.
	 */
	public static void freePool(){
		for(BossMarker cMarker:pool){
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
	
	
	private GeoLocation loc = new GeoLocation();
	
	private InflatedImage frame;
	private InflatedImage ripFrame;
	private InflatedImage bg;
	private InflatedImage avatar;
	private InflatedImage avatarDead;
	
	private BossMarker(Skin skin) {
		super("layout/marker_boss.json", skin);
		
		frame =	((InflatedImage) layout.findActor("frame"));
		ripFrame =	((InflatedImage) layout.findActor("rip"));
		bg =	((InflatedImage) layout.findActor("family_bg"));
		avatar =	((InflatedImage) layout.findActor("avatar"));
		avatarDead =	((InflatedImage) layout.findActor("avatar_dead"));
		
		addActor(layout);
	}

	private void setData(PetInfoBoss boss){
		loc.set(boss.location);
		
		// Any hp of zero or less takes the dead branch.
		if(boss.hp > 0){
			layout.findActor("alive").setVisible(true);
			layout.findActor("dead").setVisible(false);
			
			bg.setDrawable(skin.getDrawable(boss.petType.getFamilyIconResId()));
			avatar.setDrawable(skin.getDrawable(boss.petType.getAvatarResId()));
			
			// Turns grayscale off so a reused marker that last showed a dead boss doesn't keep
			// drawing gray.
			avatarDead.setGrayScale(false);
		}else{
			layout.findActor("alive").setVisible(false);
			layout.findActor("dead").setVisible(true);
			
			// The dead group shows the same avatar resource in avatarDead, drawn in grayscale.
			avatarDead.setDrawable(skin.getDrawable(boss.petType.getAvatarResId()));
			
			avatarDead.setGrayScale(true);
		}
		
		
		
		setTouchable(Touchable.enabled);
		setUserObject(boss);
	}
	
	@Override
	public void setUserObject (Object object) {
		super.setUserObject(object);
		frame.setUserObject(object);
		ripFrame.setUserObject(object);
		bg.setUserObject(object);
		avatar.setUserObject(object);
		avatarDead.setUserObject(object);
		layout.setUserObject(object);
    }
}
