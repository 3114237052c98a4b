/*
 * Builds a static icon for a pet type from the battle icon layout. It sets the family card
 * background and avatar from the type's resource ids and hides the level, star and XP bar parts.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedCropImage;
import com.drataro.inflater.widgets.InflatedImage;

public class PetTypeIcon extends JsonWidget {

    private PetType petType;

    public PetTypeIcon(PetType petType, Skin skin) {
        super("layout/battle_icon_pet.json", skin);
        this.petType = petType;
        ((InflatedCropImage)layout.findActor("bg")).setRegion(skin.getRegion(petType.getFamilyCardResId()));
        ((InflatedImage) layout.findActor("pet_avatar")).setDrawable(skin.getDrawable(petType.getAvatarResId()));
        layout.findActor("pet_level").setVisible(false);
        layout.findActor("star_holder").setVisible(false);
        layout.findActor("xp_bar").setVisible(false);
        addActor(layout);
    }

    public PetType getData() {
        return petType;
    }
}
