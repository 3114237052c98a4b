/*
 * Builds a card for one pet skill from a JSON layout, filling the icon, name and description from
 * the skill info. It reports a preferred height computed from those children rather than taken
 * from the layout. The height is cached in innerH: it is recomputed on height queries and layout
 * while sizeInvalid is set, and eagerly whenever the widget's size changes.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belreno.game.mvc.vo.pet.PetSkillInfo;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;

public class SkillCardWidget extends JsonWidget {
    private InflatedImage icon;
    private InflatedLabel descriptionText;
    private InflatedLabel nameLabel;

    private boolean sizeInvalid = true;

    private float innerH = 0;

    public SkillCardWidget(PetSkillInfo info, Skin skin) {
        super("layout/pet_skill_card.json", skin);

        icon = (InflatedImage) layout.findActor("icon");
        icon.setDrawable(skin.getDrawable(info.iconActive));

        nameLabel = (InflatedLabel) layout.findActor("name");
        nameLabel.setText(info.name);

        descriptionText = (InflatedLabel) layout.findActor("description");
        descriptionText.setText(info.description);
    }

    @Override
    public float getPrefHeight() {
        if (sizeInvalid) computeSize();
        return innerH;
    }

    /**
     * Height is reported as the computed preferred height, so a parent reading getHeight sees the
     * content height whatever size it assigned.
     */
    @Override
    public float getHeight() {
        return getPrefHeight();
    }

    @Override
    public void layout() {
        super.layout();
        if (sizeInvalid) computeSize();
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        changed();
    }

    /**
     * Height is the name row, plus the taller of icon and description, plus 40 of padding, floored
     * at 240; for example a 30 name, 64 icon and 90 description give 30+90+40=160, which is raised
     * to 240.
     */
    private void computeSize() {
        innerH = 0;

        innerH += nameLabel.getPrefHeight();

        innerH += Math.max(icon.getPrefHeight(), descriptionText.getPrefHeight());

        innerH += 40;

        innerH = Math.max(240, innerH);
    }

    /**
     * The height is recomputed before invalidating the hierarchy, so the parent's relayout reads
     * the fresh value.
     */
    private void changed() {
        computeSize();
        invalidateHierarchy();
    }

}
