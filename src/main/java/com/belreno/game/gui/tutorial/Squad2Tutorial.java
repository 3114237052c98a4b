/*
 * Shows the current PvE or PvP squad, chosen by the screen mode, in three fixed icon slots along
 * with the squad's power. A click anywhere on the layout hides the dialog. The icons must be
 * created before updateSquad fills them with data.
 */
package com.belreno.game.gui.tutorial;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.screens.PlayerSquadScreen;
import com.belreno.game.gui.widgets.PetSquadIcon;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.TutorialDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;

public class Squad2Tutorial extends BaseTutorialDialog {

	private InflatedVScroll squadHolder;

	private PetSquad<PetInfoPlayer> squadToEdit;

	private Array<PetSquadIcon> squadIcons = new Array<PetSquadIcon>();

	public Squad2Tutorial(TutorialDescriptor td) {
		super(td, "tutorial/player_squad_2.json");
	}

	@Override
	public void onRegister() {
		super.onRegister();

		PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");

		String mode = ((PlayerSquadScreen) context).getMode();

		if ("pve".equals(mode)) {
			squadToEdit = playerProxy.getPveSquad();
		} else {
			squadToEdit = playerProxy.getPvpSquad();
		}

		layout.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				hide();
			}

		});

		squadHolder = (InflatedVScroll) layout.findActor("squad_holder");

		createSquadIcons();
		updateSquad();
	}

	private void createSquadIcons() {
		// Always three slots, whatever the squad's size.
		for (int i = 0; i < 3; i++) {
			PetSquadIcon icon = new PetSquadIcon(skin);
			squadIcons.add(icon);
			squadHolder.addActor(icon);
		}
	}

	private void updateSquad() {
		for (int i = 0; i < squadIcons.size; i++) {
			PetSquadIcon icon = squadIcons.get(i);

			// Slots past the squad's size get null data; a squad of 1 fills slot 0 and clears
			// slots 1 and 2.
			if (i < squadToEdit.getSize()) {
				icon.setData(squadToEdit.get(i));
			} else {
				icon.setData(null);
			}
		}

		InflatedLabel power = (InflatedLabel) layout.findActor("pet_power");
		// The label is set from the "@s:power" key together with the squad's power value.
		power.setText("@s:power", squadToEdit.getPower());
	}

}
