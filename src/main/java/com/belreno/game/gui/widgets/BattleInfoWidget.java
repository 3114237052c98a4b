/*
 * Builds a battle summary panel from an inflated JSON layout. It holds one BattlePetWidget card
 * per player pet in the "user_pets" row and one per wild pet in the "enemy_pets" row, in the order
 * the proxy lists them. The constructor fills both rows and then runs updateData once. updateData
 * recomputes a damage maximum shared by both sides and pushes it to every card, so it has to be
 * called again whenever damage changes. layout then sizes each card from the panel's width.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.mvc.proxy.BattleProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedHGroup;

// вид инфо панели битвы
public class BattleInfoWidget extends JsonWidget {

	private BattleProxy battle;
	private Array<BattlePetWidget> userWidgets = new Array<BattlePetWidget>();
	private Array<BattlePetWidget> enemyWidgets = new Array<BattlePetWidget>();
	private int maxDamage = 0;
	private InflatedHGroup userHolder;
	private InflatedHGroup enemyHolder;

	public BattleInfoWidget(BattleProxy battle, Skin skin) {
		super("layout/widget_battle_info.json", skin);

		this.battle = battle;
		this.skin = skin;

		userHolder = (InflatedHGroup) layout.findActor("user_pets");
		enemyHolder = (InflatedHGroup) layout.findActor("enemy_pets");

		for (int i = 0; i < battle.getPlayerPets().size; ++i) {
			PetInstance p = battle.getPlayerPets().get(i);
			BattlePetWidget widget = new BattlePetWidget(p, skin);
			userWidgets.add(widget);
			userHolder.addActor(widget);
		}

		for (int i = 0; i < battle.getWildPets().size; ++i) {
			PetInstance p = battle.getWildPets().get(i);
			BattlePetWidget widget = new BattlePetWidget(p, skin);
			enemyWidgets.add(widget);
			enemyHolder.addActor(widget);
		}

		// This has to come after both loops, because updateData walks the two widget arrays those
		// loops fill.
		updateData();
		addActor(layout);
	}

	public void updateData() {
		// maxDamage is the highest damage over both sides, recomputed on every refresh, so every bar
		// is scaled to one shared top value: with a best of 200, a pet that dealt 50 shows 25%.
		maxDamage = 0;
		for (int i = 0; i < battle.getPlayerPets().size; ++i) {
			maxDamage = Math.max(maxDamage, battle.getPlayerPets().get(i).getDamageDealt());
		}
		for (int i = 0; i < battle.getWildPets().size; ++i) {
			maxDamage = Math.max(maxDamage, battle.getWildPets().get(i).getDamageDealt());
		}
		// Each card reloads its own fields, then receives the same maximum, so bars on both sides
		// are comparable.
		for (BattlePetWidget widget : userWidgets) {
			widget.updateData();
			widget.setMaxDamage(maxDamage);
		}

		for (BattlePetWidget widget : enemyWidgets) {
			widget.updateData();
			widget.setMaxDamage(maxDamage);
		}

		// Invalidating makes the next layout pass reapply the card widths.
		this.invalidate();
	}

	@Override
	public void layout() {
		final float w = this.getWidth();
		layout.setSize(w, this.getHeight());
		for (BattlePetWidget widget : userWidgets) {
			// Each card gets a third of the panel width, so a 600 px panel gives 200 px cards.
			widget.setWidth(w / 3);
		}

		for (BattlePetWidget widget : enemyWidgets) {
			widget.setWidth(w / 3);
		}
	}
}
