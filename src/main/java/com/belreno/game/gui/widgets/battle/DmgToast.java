/*
 * Damage-number toast above a pet's model. Positive values get a "+" prefix and a lime or green
 * tint; all others are orange for the player's pets and red otherwise.
 */
package com.belreno.game.gui.widgets.battle;

import com.badlogic.gdx.graphics.Color;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.drataro.inflater.widgets.InflatedWidget;

public class DmgToast extends BattleToast {

	public DmgToast(InflatedWidget d, PetInstance pet, int damage) {
		super(d,
				pet.getModel().x,
				pet.getModel().y,
				pet.getModel().height + 0.2f,
				damage > 0 ? "+" + String.valueOf(damage) : String.valueOf(damage),
				(pet.getInfo().isPlayerPet() ? (damage > 0 ? Color.LIME : Color.ORANGE) : (damage > 0 ? Color.GREEN : Color.RED)));
		// Drifts 0.2 to 0.3 sideways over its life, toward +x for player pets, and rises by 1 over
		// 1.5 seconds.
		this.dx = pet.getInfo().isPlayerPet() ? 0.2f : -0.2f;
		this.dx*=(Math.random()*0.5+1);
		this.dz=1;
		this.showTimeMs = 1500;
	}
}
