/*
 * Draws the player's map marker with a battle radius area beneath it, a countdown label and the
 * player's avatar. The constructor inflates the area separately, and update re-reads player state
 * from the proxies on each call and scales the area by zoom.
 */
package com.belreno.game.gui.widgets.map;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class UserMarker extends JsonWidget {
	
	private static final float MULTIPLY_METERS_TO_PIXELS = 4f;
	
	private InflatedWidget info = (InflatedWidget)layout.findActor("info");
	private InflatedLabel infoText = (InflatedLabel)info.findActor("text");
	private InflatedWidget area;
	private InflatedImage areaImage;
	private InflatedImage avatarImage = (InflatedImage)layout.findActor("avatar");
	
	public UserMarker(Skin skin){
		super("layout/marker_user.json", skin);
		area = WidgetInflater.getInstance().inflate("layout/marker_user_area.json", skin);
		this.areaImage = (InflatedImage)area.findActor("image");
		// Index 0 makes the area the first child, so it is drawn beneath the marker.
		addActorAt(0, area);
		update(1);
	}
	
	/**
	 * update radius size
	 */
	public void update(float zoom){
		GameProxy gameProxy = ((GameProxy)GameFacade.getInstance().retrieveProxy("GameProxy"));
		PlayerProxy playerProxy = ((PlayerProxy)GameFacade.getInstance().retrieveProxy("PlayerProxy"));
		
		info.setVisible(playerProxy.getBattleRadiusDuration()>0);
		infoText.setText("@s:radius_duration", GameFacade.HHMMdelta(playerProxy.getBattleRadiusDuration()));
		// Radius in meters times 4 times zoom gives pixels, and the height is 90% of the width,
		// e.g. radius 50 at zoom 1 gives 200 by 180.
		area.setSize(
			playerProxy.battle_radius * MULTIPLY_METERS_TO_PIXELS * zoom,
			playerProxy.battle_radius * MULTIPLY_METERS_TO_PIXELS * zoom * .9f
		);
		
		areaImage.setColor(gameProxy.getStarColor(playerProxy.battle_radius_level/2));
		// Set after setColor, so the area is drawn at 30% opacity whatever alpha the star colour
		// has.
		areaImage.getColor().a = .3f;
		
		try{
			avatarImage.setDrawable(skin.getDrawable(playerProxy.getAvatar()));
		} catch(Exception e){
			// suppress
		}
	}

}
