/*
 * Builds a pet icon from a JSON layout: the background shows the pet family card, then the avatar
 * and level text are filled in, one inflated star is added per star, and the XP bar is hidden.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belreno.game.mvc.vo.Award;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedCropImage;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class OptionalPetBattleIcon extends JsonWidget
{
    public OptionalPetBattleIcon(PetInfo petInfo, Award award, Skin skin)
    {
        super("layout/battle_icon_pet_optional.json", skin);

        // Each actor name must exist in the layout with the cast type, or the cast or the call
        // that follows fails.
        InflatedCropImage bg = (InflatedCropImage) layout.findActor("bg");
        bg.setRegion(skin.getRegion(petInfo.petType.getFamilyCardResId()));

        InflatedImage avatar = (InflatedImage) layout.findActor("pet_avatar");
        avatar.setDrawable(skin.getDrawable(petInfo.petType.getAvatarResId()));

        InflatedLabel level = (InflatedLabel) layout.findActor("pet_level");
        level.setText(String.valueOf(petInfo.level));

        InflatedHGroup starHgroup = (InflatedHGroup) layout.findActor("star_holder");
        // Adds nothing when stars is zero or less.
        for (int i = 0; i < petInfo.stars; i++)
        {
            starHgroup.addActor(WidgetInflater.getInstance().inflate("layout/icon_pet_star.json", skin));
        }

        InflatedWidget xpBar = (InflatedWidget) layout.findActor("xp_bar");
        xpBar.setVisible(false);

        addActor(layout);
    }
}
