/*
 * Shows the details of one wild boss before a battle: the player's PvE squad and its power, the
 * boss's avatar, name, attack cost, health bar and rune rewards. The constructor inflates the
 * layout, so by the time onRegister runs the named children can be looked up, wired to buttons and
 * filled. Starting a battle goes through requestBattleStart. It rejects an empty squad with a
 * dialog; otherwise it disables the start button and asks BossProxy to attack. The button is
 * enabled again only when a cmd_dlg_notify notification arrives through handleNotification.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.api.ApiProxy;
import com.belreno.game.gui.dialog.NotificationDialog;
import com.belreno.game.gui.widgets.PetBattleIcon;
import com.belreno.game.gui.widgets.inbox.WidgetAward;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.BossProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.loot.RuneDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoBoss;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVGroup;
import com.drataro.inflater.widgets.InflatedWidget;

public class BossInfoScreen extends AbstractScreenMediator {
	protected BossProxy bossProxy;

	protected PlayerProxy playerProxy;
	
	protected ApiProxy apiProxy;
	
	protected InflatedWidget enemyPetHolder;
	
	protected InflatedHGroup userPetHolder;
	
	protected InflatedImageButton buttonStartBattle;

	private PetInfoBoss targetBoss;

	public BossInfoScreen(Stage stage, PetInfoBoss targetBoss) {
		super(stage);
		
		// Turns off continuous rendering in libGDX, so frames are drawn only when requested or
		// when input arrives, not on every loop.
		Gdx.graphics.setContinuousRendering(false);
		
		this.targetBoss = targetBoss;
		
        // The layout is inflated here, before registration, because onRegister looks up its named
        // children right away.
        addInflatedWidget("layout/battle_info_wild_boss.json", skin);
	}
	
	@Override
	public boolean requestResources() {
		PetSquad<PetInfoPlayer> pve = ((PlayerProxy) facade.retrieveProxy("PlayerProxy")).getPveSquad();
		// Each pet in the PvE squad has its assets loaded so the PetBattleIcon widgets built later
		// can draw them.
		for (PetInfo pi : pve) {
			assetsProxy.loadPet(pi.petType);
		}
		
		return true;
	}
	
	@Override
	public void onRegister() {
		apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");
		playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		bossProxy = (BossProxy) facade.retrieveProxy("BossProxy");
		
		// These lookups must come before the listeners and the init calls below, which all use the
		// fields they fill.
		userPetHolder = (InflatedHGroup) findChildByName("user_creep_holder");
		enemyPetHolder = (InflatedWidget) findChildByName("enemy_creep_holder");
		buttonStartBattle = (InflatedImageButton) findChildByName("button_start_battle");
		
		findChildByName("button_back").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				facade.sendNotification("cmd_back");
			}
		});
		
		buttonStartBattle.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				requestBattleStart();
			}
		});
		
		findChildByName("button_squad_edit").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Opens the squad editor with the type "pve", the same squad that this screen
				// lists and sends into battle.
				sendNotification("cmd_screen_player_squad", null, "pve");
			}
		});
		
		initUserPets();
		initEnemies();
	}
	
	@Override
	public void handleNotification(String notificationName, Object body, String type) {
		super.handleNotification(notificationName, body, type);
	
		switch (notificationName) {
			
			case "cmd_dlg_notify":
				// Undoes the disable done in requestBattleStart, so the player can try again once
				// the dialog notification has come.
				buttonStartBattle.setDisabled(false);
				break;
		}		
	}
	
	private void initUserPets() {
		PlayerProxy proxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		PetSquad<PetInfoPlayer> pveSquad = proxy.getPveSquad();
		
		for (PetInfo petInfo : pveSquad) {
			addUserPet(petInfo);
		}
		
		((InflatedLabel) findChildByName("text_player_power")).setText("@s:power", pveSquad.getPower());
	}
	
	protected void initEnemies() {
		((InflatedLabel) findChildByName("enemies_power")).setText("@s:power", targetBoss.getPower());

		((InflatedImage) enemyPetHolder.findActor("enemy_avatar")).setDrawable(skin.getDrawable(targetBoss.petType.getAvatarResId()));
		((InflatedLabel) enemyPetHolder.findActor("enemy_name")).setText(targetBoss.petType.name);
		((InflatedLabel) findChildByName("text_cost")).setText(String.valueOf(targetBoss.attackCost));
		
		((InflatedLabel) findChildByName("hit_points")).setText(targetBoss.hp + "/" + targetBoss.getDurability());
		
		InflatedWidget hpHolder = (InflatedWidget) findChildByName("hp");
		InflatedWidget hpBg = (InflatedWidget) hpHolder.findActor("bg");
		InflatedWidget hpFrac = (InflatedWidget) hpHolder.findActor("frac");
		
		float barWidth = hpBg.getPrefWidth();
		// The red part of the bar is the background width times hp over durability, capped at 1.
		// For example, a 200 px bar with 750 of 1000 hp gives 150 px, and hp above durability
		// still fills only 200 px.
		hpFrac.setWidth(barWidth * Math.min(1, (float)targetBoss.hp / (float)targetBoss.getDurability()));
		
		InflatedVGroup awardList = (InflatedVGroup) findChildByName("award");
		// The list is cleared first so that calling initEnemies again does not add the awards a
		// second time.
		awardList.clearChildren();
		for (RuneDescriptor rune : targetBoss.runes) {
			// Empty rune slots are skipped. Each real rune is shown as a short award entry with a
			// count of 1.
			if (rune != null) {
				awardList.addActor(WidgetAward.loot(rune, 1, skin).setShort(true));
			}
		}
	}
	
	public void requestBattleStart() {
		// Unchecks the button right away so it does not stay in its pressed state, whichever way
		// this method ends.
		buttonStartBattle.setChecked(false);

		// With no pets in the PvE squad, no attack is sent; only a failure dialog is shown and the
		// button stays enabled.
		if (playerProxy.getPveSquad().getSize() == 0) {
			new NotificationDialog("@s:fail_squad_title", "@s:fail_squad_msg", skin).show(stage);
			return;
		}
		
		// Disabling before the attack stops repeated taps from sending several attacks while the
		// first one is pending.
		buttonStartBattle.setDisabled(true);
		bossProxy.attack(targetBoss);
	}

	protected void addUserPet(PetInfo petInfo) {
		userPetHolder.addActor(new PetBattleIcon(petInfo, skin));
	}
	
	@Override
	public String[] listNotificationInterests() {		
		return new String[] { 
			"cmd_dlg_notify",
		};
	}


	@Override
	public void onRemove() {
		
	}


}
