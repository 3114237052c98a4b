/*
 * Lets the player spend soul items of a pet's type to upgrade that pet. On registration it reads
 * the matching soul descriptor and owned count, shows the soul icon, and limits a number picker to
 * that count. OK sends the picked amount to PlayerProxy.petUpgrade and closes. Fill sets the
 * picker to the amount the next upgrade needs, capped by what is owned. Back always closes.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.gui.widgets.NumberPickerWidget;
import com.belreno.game.gui.widgets.inventory.LootWidget;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.loot.SoulDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class PetUpgradeDialog extends AbstractDialogMediator {

	private PetInfoPlayer info;

	public PetUpgradeDialog(PetInfoPlayer info) {
		super("layout/window_pet_upgrade.json");

		this.info = info;

	}

	@Override
	public String[] listNotificationInterests() {

		return new String[0];
	}

	@Override
	public void onRegister() {
		super.onRegister();

		InventoryProxy inventoryProxy = (InventoryProxy) facade.retrieveProxy("InventoryProxy");
		GameProxy gameProxy = (GameProxy) facade.retrieveProxy("GameProxy");

		// The inventory key and descriptor key are both "soul_" followed by the pet type's alias.
		String soul = "soul_" + info.petType.alias;

		SoulDescriptor soulDescriptor = gameProxy.getSoulDescriptor(soul);
		final int soulCount = inventoryProxy.count(soul);

		InflatedWidget iconHolder = ((InflatedWidget) layout.findActor("icon"));
		// The icon's preferred width is passed for both sides, so the loot icon is square.
		iconHolder.addActor(LootWidget.create(soulDescriptor, skin).resize(iconHolder.getPrefWidth(), iconHolder.getPrefWidth()));

		final NumberPickerWidget numberPicker = (NumberPickerWidget) layout.findActor("souls_count");
		// The minimum is 1 when at least one soul is owned and 0 when none are, and the maximum
		// equals the owned count.
		numberPicker.setMin(Math.min(1, soulCount));
		numberPicker.setMax(soulCount);
		numberPicker.setValue(1);

		((InflatedLabel) layout.findActor("message")).setText("@s:souls_total: " + soulCount);

		// OK and Fill get listeners only when souls are owned and the pet is below the configured
		// star cap. Otherwise those buttons do nothing and only Back responds.
		if (soulCount > 0 && info.stars < BelreNoConfig.PET_MAX_STARS) {
			layout.findActor("button_ok").addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);

					final int fragments = numberPicker.getValue();
					PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
					playerProxy.petUpgrade(info.pet_id, fragments);
					hide();
				}
			});

			layout.findActor("button_fill").addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);

					// The shortfall to the next level is capped by the souls owned. With
					// next_fragments 10, curr_fragments 4 and 3 souls, the picker is set to min(3,
					// 6) = 3.
					final int fillCount = info.next_fragments - info.curr_fragments;
					numberPicker.setValue(Math.min(soulCount, fillCount));
				}
			});
		}

		layout.findActor("button_back").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				hide();
			}
		});
	}

}
