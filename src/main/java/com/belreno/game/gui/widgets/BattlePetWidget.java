/*
 * Shows one pet as a card with a family background, an avatar, its level, star icons, an XP bar
 * for player-owned pets, and a damage number with a bar. The constructor sets the images that
 * depend only on the pet type, then calls updateData. updateData re-reads the death state, level,
 * stars, XP and damage from the PetInstance and its info. The damage bar's width is set separately
 * by setMaxDamage, which the owning panel calls with the highest damage across all pets. Graying
 * out applies only to a player pet that is dead, so wild pets always keep their colour.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedCropImage;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

// вид "карточка" для инфо панели битвы
public class BattlePetWidget extends JsonWidget {

	private PetInfo petInfo;
	private PetType petType;
	private PetInstance pet;
	private Skin skin;
	private boolean isUser = false;
	private boolean isDead = false;

	public BattlePetWidget(PetInstance pet, Skin skin) {
		super("layout/widget_battle_pet.json", skin);

		this.skin = skin;
		this.pet = pet;
		this.petInfo = pet.getInfo();
		this.petType = petInfo.petType;
		this.isUser = petInfo.isPlayerPet();
		// isUser is fixed at construction, while isDead is refreshed on every updateData because
		// pets can die mid-battle.
		this.isDead = pet.isDead();

		InflatedCropImage bg = (InflatedCropImage) layout.findActor("bg");
		bg.setRegion(skin.getRegion(petType.getFamilyCardResId()));
		
		bg.setGrayScale(isUser && isDead);

		InflatedImage avatar = (InflatedImage) layout.findActor("pet_avatar");
		avatar.setDrawable(skin.getDrawable(petType.getAvatarResId()));
		avatar.setGrayScale(isUser && isDead);

		updateData();
		addActor(layout);
	}

	public PetInfo getData() {
		return petInfo;
	}

	@Override
	public void setWidth(float width) {
		// The inflated layout is a child actor, so it is given the same width explicitly.
		layout.setWidth(width);
		super.setWidth(width);
	}

	public void setMaxDamage(float maxDamage) {
		// Gives an integer percent of the shared maximum: 50 damage against a maximum of 200 gives
		// 25. With a maximum of 0 the float division is NaN, and the int cast turns that into 0.
		int progress = (int) ((pet.getDamageDealt() * 100) / maxDamage);
		InflatedWidget damageBar = (InflatedWidget) layout.findActor("damage_progress");
		// The width is passed as a percent string such as "25%".
		damageBar.parseWidth(progress + "%");
		this.invalidateHierarchy();
	}

	public void updateData() {
		this.isDead = pet.isDead();
		((InflatedCropImage) layout.findActor("bg")).setGrayScale(isUser && isDead);
		((InflatedImage) layout.findActor("pet_avatar")).setGrayScale(isUser && isDead);

		InflatedLabel level = (InflatedLabel) layout.findActor("pet_level");
		level.setText(String.valueOf(petInfo.level));

		InflatedHGroup stars = (InflatedHGroup) layout.findActor("star_holder");
		// Clearing first matters because updateData runs repeatedly; without it every refresh
		// would append another row of stars.
		stars.clear();
		
		for (int i = 0; i < petInfo.stars; ++i) {
			// Each star is inflated fresh from its own layout file.
			InflatedImage star = (InflatedImage) WidgetInflater.getInstance().inflate("layout/icon_pet_star.json", skin);
			star.setGrayScale(isUser && isDead);
			stars.addActor(star);
		}

		InflatedWidget xpBar = (InflatedWidget) layout.findActor("xp_bar");
		if (petInfo instanceof PetInfoPlayer) {
			InflatedImage xp = (InflatedImage) xpBar.findActor("xp");
			xp.setColor(Color.valueOf("#4DFB2F"));
			float width = xpBar.getPrefWidth();
			PetInfoPlayer xpInfo = (PetInfoPlayer) petInfo;
			// The fill is the bar's preferred width times the XP ratio, capped at 1: 30 of 120 XP
			// gives a quarter, and 150 of 120 gives full width.
			xp.setWidth(width * Math.min(1, (float) xpInfo.curr_level_xp / xpInfo.next_level_xp));
		} else {
			// Pets whose info is not player info have no XP, so the bar is hidden.
			xpBar.setVisible(false);
		}

		InflatedLabel damageLabel = (InflatedLabel) layout.findActor("damage_text");
		damageLabel.setText(String.valueOf(pet.getDamageDealt()));
		
		invalidate();
	}

	@Override
	public void layout() {
		// Keeps the inflated layout filling the whole card.
		layout.setSize(getWidth(), getHeight());
	}
}
