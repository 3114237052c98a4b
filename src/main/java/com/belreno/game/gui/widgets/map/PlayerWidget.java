/*
 * Player card that shows the avatar, level and name set at construction, plus a data label and a
 * background highlight that can change later.
 */
package com.belreno.game.gui.widgets.map;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;

public class PlayerWidget extends JsonWidget {
	private static Color COLOR_IDLE = Color.WHITE;
	private static Color COLOR_HIGHLIGHT = Color.GOLD;
	
	
	private InflatedImage bgWd;
	private InflatedLabel levelWd;
	private InflatedLabel nameWd;
	private InflatedLabel dataWd;
	
	public PlayerWidget(String name, int avatar, int level, Skin skin) {
		super("layout/widget_player.json", skin);
		
		InflatedImage avatarWd = ((InflatedImage) layout.findActor("avatar"));
		// If the avatar lookup throws, the stack trace is printed and the avatar image keeps the
		// drawable the layout gave it.
		try {
			avatarWd.setDrawable(skin.getDrawable(PlayerProxy.getAvatar(avatar)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		bgWd = ((InflatedImage) layout.findActor("bg"));
		
		levelWd = ((InflatedLabel) layout.findActor("user_level"));
		// Level and name are written only here; no method changes them afterwards.
		levelWd.setText(String.valueOf(level));
		
		nameWd = ((InflatedLabel) layout.findActor("user_name"));
		nameWd.setText(name);
		
		dataWd = ((InflatedLabel) layout.findActor("user_data"));
	}

	public void setData(String data){
		dataWd.setText(data);
	}

	public void setHighlight(boolean highlight){
		// Highlighting tints the background gold, and clearing it tints it white.
		bgWd.setColor(highlight?COLOR_HIGHLIGHT:COLOR_IDLE);
	}
}
