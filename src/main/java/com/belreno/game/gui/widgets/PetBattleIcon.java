/*
 * Builds a pet's battle icon from a JSON layout. The PetInfo constructor sets the background and
 * avatar from the pet type, fills level, stars and XP bar through updateData, and then adds the
 * layout as a child. The PetInstance constructor runs that constructor first and then also shows
 * the damage dealt. Width and height always report preferred sizes, and layout() stretches the
 * inflated layout to them.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedCropImage;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class PetBattleIcon extends JsonWidget {

    private PetInfo petInfo;

    /**
     * The chained constructor runs first, so the layout exists before the damage label is looked
     * up; only this path makes that label visible.
     */
    public PetBattleIcon(PetInstance pet, Skin skin) {
        this(pet.getInfo(), skin);

        InflatedLabel damage = (InflatedLabel) layout.findActor("damage");
        damage.setVisible(true);
        damage.setText(String.valueOf(pet.getDamageDealt()));
    }

    /**
     * petInfo is stored before updateData runs, because updateData reads it for level, stars and
     * XP.
     */
    public PetBattleIcon(PetInfo pet, Skin skin) {
        super("layout/battle_icon_pet.json", skin);

        this.petInfo = pet;

        InflatedCropImage bg = (InflatedCropImage) layout.findActor("bg");
        bg.setRegion(skin.getRegion(pet.petType.getFamilyCardResId()));

        InflatedImage avatar = (InflatedImage) layout.findActor("pet_avatar");
        avatar.setDrawable(skin.getDrawable(pet.petType.getAvatarResId()));

        updateData();

        addActor(layout);
    }

    public PetInfo getData() {
        return petInfo;
    }

    @Override
    public float getWidth () {
        return getPrefWidth();
    }

    @Override
    public float getHeight () {
        return getPrefHeight();
    }

    /**
     * The width is pushed to the inner layout as well as to this widget, so both agree until the
     * next layout pass.
     */
    @Override
    public void setWidth(float width) {
        layout.setWidth(width);
        super.setWidth(width);
    }

    /**
     * Can be called again later to refresh; it re-reads petInfo each time. Clearing the star
     * holder first keeps repeated calls from piling up stars, so stars = 3 always yields exactly
     * three.
     */
    public void updateData() {
        InflatedLabel level = (InflatedLabel) layout.findActor("pet_level");
        level.setText(String.valueOf(petInfo.level));

        InflatedHGroup stars = (InflatedHGroup) layout.findActor("star_holder");
        stars.clear();
        for (int i = 0; i < petInfo.stars; i++) {
            stars.addActor(WidgetInflater.getInstance().inflate("layout/icon_pet_star.json", skin));
        }

        InflatedWidget xpBar = (InflatedWidget) layout.findActor("xp_bar");
        // Only player-owned pet info carries XP; for any other PetInfo the whole bar is hidden.
        if (petInfo instanceof PetInfoPlayer) {
            InflatedImage xpLine = (InflatedImage) xpBar.findActor("xp");
            xpLine.setColor(Color.valueOf("#4DFB2F"));

            float maxW = xpBar.getPrefWidth();
            // The fill fraction is capped at 1. For example, curr 50 and next 200 give 0.25, so
            // the bar is a quarter of the bar's preferred width.
            float lw = Math.min(1, (float) ((PetInfoPlayer)petInfo).curr_level_xp / (float)((PetInfoPlayer)petInfo).next_level_xp);
            xpLine.w = maxW * lw;
            xpLine.setWidth(xpLine.w);
        } else {
            xpBar.setVisible(false);
        }

        invalidate();
    }

    /**
     * The sizes come from getWidth/getHeight, which return preferred sizes rather than any size a
     * parent assigned.
     */
    @Override
    public void layout() {
        layout.setSize(getWidth(), getHeight());
    }
}
