/*
 * Shows a dungeon before an attack: the player's PvE squad and power, the time left before the
 * dungeon disappears, and a scrolling list of its parts. onRegister inflates and measures the
 * layout, wires the back and squad-edit buttons, then fills the three areas in turn. When a
 * DungeonProxyAttack notification arrives, it registers a BattleProxy built from the BattleInfo it
 * carries and switches to the battle arena screen. getFirstPartWidget returns the first part
 * widget added, or null if the dungeon has no parts.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.DungeonPartWidget;
import com.belreno.game.gui.widgets.PetBattleIcon;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.BattleProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.DungeonDescriptor;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DungeonScreen extends AbstractScreenMediator {
	/**
	 * A single shared formatter is used for every timer. Its UTC zone is set in the static block
	 * below, so 3725 seconds prints as 01:02:05 in any local time zone.
	 */
	private static final SimpleDateFormat H_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());	

	static {
		// the remaining time is a duration, not a local clock time
		H_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private DungeonDescriptor dungeon;

	
	private InflatedWidget layout;
	/**
	 * Holds the first part widget added by populateDungeonParts, and stays null when there are
	 * none.
	 */
	private WidgetGroup firstPartWidget = null;
	
	public DungeonScreen(Stage stage, DungeonDescriptor dungeon) {
		super(stage);
		
		this.dungeon = dungeon;
		
		Gdx.graphics.setContinuousRendering(false);
	}
	
	@Override
	public void handleNotification(String notificationName, Object body, String type) {
		super.handleNotification(notificationName, body, type);

		switch (notificationName) {
		
			case "DungeonProxyAttack":

				BattleInfo dBattleInfo = (BattleInfo) body;

				BattleProxy dBattleProxy = new BattleProxy(dBattleInfo, dBattleInfo.getEnemies());
				// The proxy is registered before the screen change is requested, so the battle
				// arena can find it.
				facade.registerProxy(dBattleProxy);

				sendNotification("cmd_screen_battle_arena");

				break;
		}
	}

	@Override
	public void onRegister() {

		layout = addInflatedWidget("layout/dungeon_info.json", skin);
		// Measured against the stage size so that the measures widths used for icon and part sizes
		// are set.
		layout.measure(stage.getWidth(), stage.getHeight());
		
		layout.findActor("button_back").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				sendNotification("cmd_back");
			}
		});
		
		layout.findActor("button_squad_edit").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				sendNotification("cmd_screen_player_squad", null, "pve");
			}
		});
		
		populatePlayerInfo();
		populateDungeonInfo();
		populateDungeonParts();
	}
	
	public WidgetGroup getFirstPartWidget() {
		return firstPartWidget;
	}
	
	private void populatePlayerInfo() {
		PlayerProxy proxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		InflatedWidget userInfo = (InflatedWidget) layout.findActor("user_info");
		InflatedHGroup userPets = (InflatedHGroup) layout.findActor("user_pets"); 
		// The group is set to reverse order, and the loop below adds pets from last to first.
		userPets.reverse(true);
		userPets.clearChildren();
		
		PetSquad<PetInfoPlayer> pveSquad = proxy.getPveSquad();
		
		// Each icon gets an equal share of the info panel width after 80 is taken off, up to 200.
		// For example, a width of 680 gives 200 each for 3 pets and 120 each for 5.
		float width = Math.min(200, (userInfo.measures.width - 80) / pveSquad.getSize());
		for (int i = pveSquad.getSize() - 1; i >= 0; i--) {
			PetInfoPlayer pi = pveSquad.get(i);
			PetBattleIcon pbi = new PetBattleIcon(pi, skin);
			pbi.setWidth(width);
			userPets.addActor(pbi);
		}
		
		((InflatedLabel) layout.findActor("user_squad_power")).setText("@s:power", pveSquad.getPower());
	}
	
	private void populateDungeonInfo() {
        InflatedLabel dungTime = (InflatedLabel) layout.findActor("dung_time");
        // The time left is multiplied by 1000 to turn seconds into milliseconds for Date, then
        // printed as hours, minutes and seconds.
        dungTime.setText("@s:disappear_after", H_FORMAT.format(new Date(dungeon.timeLeft * 1000)));
	}
	
	private void populateDungeonParts() {
		InflatedVScroll partList = (InflatedVScroll) layout.findActor("part_list");
		
		for (DungeonDescriptor.DungeonPart dp: dungeon.parts) {
			DungeonPartWidget partWidget = new DungeonPartWidget(dp, skin);
			// Every part widget takes the scroll list's measured width.
			partWidget.setWidth(partList.measures.width);
			partList.addActor(partWidget);
			
			// Only the first part added is recorded, in dungeon order.
			if (firstPartWidget == null) {
				firstPartWidget = partWidget;
			}
		}
	}
	
	@Override
	public String[] listNotificationInterests() {		
		return new String[] { 
				"DungeonProxyAttack"
		};
	}


	@Override
	public void onRemove() {

	}
}
