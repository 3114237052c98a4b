/*
 * Builds one dungeon-part card from a JSON layout and fills it from a DungeonPart. Each pet
 * becomes a PetBattleIcon in the "dungeon_pets" row, and the pets' power is summed as it goes. A
 * completed part shows the closed panel with the player's nick and a star rating, and hides the
 * attack button. An open part shows the crystal cost and the summed power, and its attack button
 * asks the DungeonProxy to attack this part.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.DungeonProxy;
import com.belreno.game.mvc.vo.DungeonDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class DungeonPartWidget extends JsonWidget {

	public DungeonPartWidget(final DungeonDescriptor.DungeonPart dungeonPart, final Skin skin) {
		super("layout/widget_dung_part.json", skin);

		// Summed from every pet, but only shown in the open branch below.
		int power = 0;
		
		InflatedHGroup group = (InflatedHGroup)layout.findActor("dungeon_pets");
		for(PetInfo info : dungeonPart.pets) {
			power += info.getPower();
			group.addActor(new PetBattleIcon(info, skin));
		}
		
		final InflatedImageButton buttonAttack = (InflatedImageButton) layout.findActor("button_attack");
		
		if(dungeonPart.completed) {
			layout.findActor("part_close").setVisible(true);
			layout.findActor("part_open").setVisible(false);
			((InflatedLabel)layout.findActor("player_name")).setText(dungeonPart.playerNick);
		
			// Stars 1 to dungeonPart.stars get the filled sprite, e.g. stars = 2 fills star_1 and
			// star_2.
			for(int i =1; i <= dungeonPart.stars; i++) {
				((InflatedImage)layout.findActor("star_"+i)).setDrawable(skin.getDrawable("star_yes"));
			}
			// The second loop covers the rest up to three, so stars = 2 leaves only star_3 empty.
			for(int i =dungeonPart.stars+1; i<=3; i++) {
				((InflatedImage)layout.findActor("star_"+i)).setDrawable(skin.getDrawable("star_no"));
			}
			// Disabling, hiding and making it untouchable keeps a finished part from being
			// attacked again.
			buttonAttack.setDisabled(true);
			buttonAttack.setVisible(false);
			buttonAttack.setTouchable(Touchable.disabled);
		} else {
			layout.findActor("part_close").setVisible(false);
			layout.findActor("part_open").setVisible(true);
			
			int costCrystals = dungeonPart.dungeon.costCrystals;
			// The cost panel is only made visible when there is a positive price, so free parts
			// skip it.
			if(costCrystals > 0) {
				InflatedWidget costWidget = (InflatedWidget) layout.findActor("cost_crystals");
				costWidget.setVisible(true);
				((InflatedLabel)costWidget.findActor("label_cost")).setText(String.valueOf(costCrystals));	
			}	
			
			((InflatedLabel)layout.findActor("dungeon_pets_power")).setText("@s:power", power);
			
			buttonAttack.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Clears the checked state first, so the button stays unchecked after each
					// press before the attack request is sent.
					buttonAttack.setChecked(false);
					super.clicked(event, x, y);
					
					DungeonProxy dungeonProxy = (DungeonProxy)GameFacade.getInstance().retrieveProxy("DungeonProxy");	
					dungeonProxy.dungeonAttack(dungeonPart);
				}
			});
		}
	}
}
