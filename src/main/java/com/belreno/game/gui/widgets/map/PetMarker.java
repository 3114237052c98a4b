/*
 * Pooled map marker for a wild pet, using the same obtain, freePool and dispose pattern as the
 * other markers. setData shows the pet's level, tints the frame by its star color, sets the family
 * background and avatar, and stores its location. Each layout pass compares the pet's distance
 * from the platform location with the player's battle_radius. draw then fades pets outside that
 * radius by multiplying the parent alpha by 0.6.
 */
package com.belreno.game.gui.widgets.map;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.PlatformProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.belreno.map.util.GeoLocation;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;

public class PetMarker extends JsonWidget {
	
	private static final int STOCK = 8;
	
	private static Array<PetMarker> pool = new Array<PetMarker>();
	private static int pointer = 0;
	
	public static PetMarker obtain(PetInfo pet,Skin skin){
		
		if(pointer >= pool.size){
			while (pointer + STOCK >= pool.size) {
				pool.add(new PetMarker(skin));
			}
		}
		
		PetMarker cMarker = pool.get(pointer);
		pointer++;
		
		cMarker.setData(pet);
		
		return cMarker;
	}
	
	public static void freePool(){
		for(PetMarker cMarker:pool){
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
	
	
	/**
	 * Set by layout() and read by draw(); 1 inside the battle radius and 0.6 outside it.
	 */
	private float alpha = 1f;
	
	private GeoLocation loc = new GeoLocation();
	
	private InflatedLabel level;
	private InflatedImage frame;
	private InflatedImage bg;
	private InflatedImage avatar;

	private PetMarker(Skin skin) {
		super("layout/marker_pet.json", skin);
		
		level = (InflatedLabel) layout.findActor("level");
		frame =	((InflatedImage) layout.findActor("frame"));
		bg =	((InflatedImage) layout.findActor("family_bg"));
		avatar =	((InflatedImage) layout.findActor("avatar"));
		
		addActor(layout);
	}

	private void setData(PetInfo pet){
		// Only PetInfoWild is accepted; any other PetInfo makes the cast throw ClassCastException.
		PetInfoWild wild = (PetInfoWild)pet;
		
		// The stored location is what layout() compares with the platform location.
		loc.set(wild.location);
		
		level.setText(String.valueOf(wild.level));
		
		frame.setColor(wild.getStarColor());
		
		bg.setDrawable(skin.getDrawable(wild.petType.getFamilyIconResId()));
		avatar.setDrawable(skin.getDrawable(wild.petType.getAvatarResId()));
		
		
		setTouchable(Touchable.enabled);
		setUserObject(wild);
	}
	
	@Override
	public void setUserObject (Object object) {
		super.setUserObject(object);
		frame.setUserObject(object);
		bg.setUserObject(object);
		avatar.setUserObject(object);
		layout.setUserObject(object);
    }
	
	
	@Override
	public void layout() {
		super.layout();
		PlayerProxy player = (PlayerProxy)GameFacade.getInstance().retrieveProxy( "PlayerProxy" );
		PlatformProxy platform = (PlatformProxy)GameFacade.getInstance().retrieveProxy( "PlatformProxy" );
		
		
		
		// Example: with a battle_radius of 100, a pet 150 away gets alpha 0.6, and one exactly 100
		// away keeps 1 because the comparison is strict. The fade changes only when layout runs.
		if(GeoLocation.distanceMeters(loc, platform.getLocation())>player.battle_radius){
			alpha = 0.6f;
		}else{
			alpha = 1f;
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Scales the inherited alpha by the stored fade instead of setting the color, so any
		// parent fade still applies.
		super.draw(batch, parentAlpha*alpha);
	}
}
