/*
 * Shows a read-only card for a newly obtained pet, filled from the given PetInfoPlayer once the
 * mediator is registered. onRegister sets the avatar, family tip icon, star row, name, level and
 * power from the pet's type and stats. It then wires two buttons: one closes the card, the other
 * opens the pet info screen for the same pet and closes.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class NewPetDialog extends AbstractDialogMediator {

	/**
	 * Read only in onRegister and the details handler, so it must be non-null before registration.
	 */
	private PetInfoPlayer petInfo;

	public NewPetDialog(PetInfoPlayer petInfo) {
		super("layout/window_new_pet.json");

		this.petInfo = petInfo;
	}

	/**
	 * No notifications are handled, so the card does not refresh if the pet changes while it is
	 * open.
	 */
	@Override
	public String[] listNotificationInterests() {

		return new String[0];
	}

	@Override
	public void onRegister() {
		super.onRegister();

		final PetType petType = petInfo.petType;

		((InflatedImage) layout.findActor("avatar")).setDrawable(skin.getDrawable(petType.getAvatarResId()));

		((InflatedImage) layout.findActor("tip_icon")).setDrawable(skin.getDrawable(petType.getFamilyTipResId()));

		InflatedWidget starHolder = layout.findActor("star_holder");
		// The layout is expected to hold exactly star_1 to star_5. Star i is filled when i <=
		// stars, so 3 stars gives three "star_yes" and two "star_no".
		for (int i = 1; i <= 5; i++) {
			((InflatedImage) starHolder.findActor("star_" + i)).setDrawable(skin.getDrawable(i <= petInfo.stars ? "star_yes"
					: "star_no"));
		}

		((InflatedLabel) layout.findActor("pet_name")).setText(petType.name);

		((InflatedLabel) layout.findActor("level_text")).setText("@s:level_value", petInfo.level);

		((InflatedLabel) layout.findActor("power_text")).setText("@s:power", petInfo.getPower());

		layout.findActor("button_back").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				hide();
			}
		});

		// Sends the notification before hiding, passing the same PetInfoPlayer instance as its
		// body.
		layout.findActor("button_details").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				facade.sendNotification("cmd_screen_pet_info", petInfo);
				hide();
			}
		});

	}
}
