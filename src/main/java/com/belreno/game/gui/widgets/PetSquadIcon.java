/*
 * Shows one squad slot as a fixed 200 by 200 group. When no pet is set it shows an empty-slot
 * image, and when one is set it shows a PetBattleIcon built from the PetInfo. setData swaps the
 * child icon and toggles that image, and layout insets the image by the gap.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.belreno.game.mvc.vo.pet.PetInfo;

public class PetSquadIcon extends WidgetGroup {

    /**
     * Inset applied on each side of the vacant-slot image; with the fixed 200 size the image is
     * placed at (8, 8) and sized 184 by 184.
     */
    private static final int GAP = 8;
    private static final int DEF_W = 200;
    private static final int DEF_H = 200;

    private PetBattleIcon petIcon;
    private Image bg;
    private Skin skin;
    private PetInfo petInfo;

    public PetSquadIcon(Skin skin) {
        this.skin = skin;
        bg = new Image(skin, "unit_vacant_box");
        addActor(bg);
    }

    public PetInfo getData() {
        return petInfo;
    }

    /**
     * The previous icon is removed first so repeated calls never stack icons; null leaves only the
     * vacant image visible.
     */
    public void setData(PetInfo data) {
        petInfo = data;
        if (petIcon != null) {
            petIcon.remove();
            petIcon = null;
        }
        if (data != null) {
            petIcon = new PetBattleIcon(petInfo, skin);
            addActor(petIcon);
        }
        bg.setVisible(data == null);
    }

    @Override
    public void layout() {
        bg.setBounds(GAP, GAP, getWidth() - 2 * GAP, getHeight() - 2 * GAP);
    }

    @Override
    public float getHeight() {
        return DEF_H;
    }

    @Override
    public float getPrefHeight() {
        return DEF_H;
    }

    @Override
    public float getPrefWidth() {
        return DEF_W;
    }

    @Override
    public float getWidth() {
        return DEF_W;
    }
}
