/*
 * Editor panel for a soul item: it shows the icon, name and description, then picks one of three
 * messages and decides whether the apply button takes touches. The decision uses player and pet
 * proxies fetched from GameFacade. The pet count for the soul's family is checked against the
 * player's limit for that family, and then the soul count is checked against a threshold of 10. A
 * click listener is added only when both checks pass, and it reports the descriptor through
 * notifyAction.
 */
package com.belreno.game.gui.widgets.inventory;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.PlayerPetsProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.LootInfoPlayer;
import com.belreno.game.mvc.vo.loot.SoulDescriptor;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class SoulEditWidget extends AbstractEditor {
	
	
	private InflatedWidget icon;
	private InflatedLabel name;
	private InflatedLabel description;

	private InflatedLabel message;
	private InflatedImageButton buttonApply;
	
	
	public SoulEditWidget(Skin skin) {
		super("layout/widget_soul_editor.json", skin);
		
		icon = (InflatedWidget) layout.findActor("icon");
		name = (InflatedLabel) layout.findActor("name");
		description = (InflatedLabel) layout.findActor("description");
		
		message = (InflatedLabel) layout.findActor("message");
		
		buttonApply = ((InflatedImageButton) layout.findActor("button_apply"));
		
		
	}

	@Override
	public void setData(LootInfoPlayer lootPlayer, final LootDescriptor lootDescriptor) {
		// The descriptor must be a SoulDescriptor or the cast throws; the cast value is used only
		// for its family.
		final SoulDescriptor souls = (SoulDescriptor) lootDescriptor;
		
		icon.clearChildren();
		icon.addActor(LootWidget.create(lootDescriptor, skin).resize(icon.getWidth(), icon.getHeight()));
		name.setText(lootDescriptor.name);
		description.setText(lootDescriptor.description);
		
		// Cleared before the branch, so in both refusal cases the button is left with no listener
		// at all.
		buttonApply.clearListeners();
		PlayerProxy player = (PlayerProxy)GameFacade.getInstance().retrieveProxy( "PlayerProxy" );
		PlayerPetsProxy proxy = (PlayerPetsProxy)GameFacade.getInstance().retrieveProxy( "PlayerPetsProxy" );
		
		// The pet limit check comes first: a player at or over the family's limit sees the limit
		// message even with enough souls. A soul of an unknown pet type has no family and makes no pet.
		if(souls.family == null || proxy.petCounts.get(souls.family) >= player.petLimits.get(souls.family)){
			message.setText("@s:pet_limit_exceeded");
			// Each refusal case makes the button untouchable and checked; the accepting case
			// undoes both.
			buttonApply.setTouchable(Touchable.disabled);
			buttonApply.setChecked(true);
			
		}else if(lootPlayer.count < 10){
			message.setText("@s:fail_no_souls");
			buttonApply.setTouchable(Touchable.disabled);
			buttonApply.setChecked(true);
			
		}else{
			message.setText("@s:create_new_pet");
			buttonApply.setTouchable(Touchable.enabled);
			buttonApply.setChecked(false);
			buttonApply.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Unchecks the button, then passes the original descriptor parameter, not the
					// cast, to notifyAction.
					buttonApply.setChecked(false);
					notifyAction(lootDescriptor);
				}
			});
		}
		
		
		// The button is visible in all three cases; only touchability and checked state tell them
		// apart.
		buttonApply.setVisible(true);
	}

	
}
