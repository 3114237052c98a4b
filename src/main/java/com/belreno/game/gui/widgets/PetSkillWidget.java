/*
 * Battle HUD entry for one pet: avatar, family background, an HP-loss overlay, three skill icons
 * with energy arcs, and an equip counter. The constructor inflates and wires the layout once;
 * update() re-reads the pet's state and only restyles what changed. A touch release over the
 * avatar or a skill fires a ChangeEvent on this widget, with the user object set to -1 for the
 * avatar or 0-2 for a skill index. SkillProgress turns an arc image's rotation into an energy
 * fill.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class PetSkillWidget extends WidgetGroup {

    private PetInstance pet;
    private PetType petType;
    private InflatedWidget layout;
    private InflatedImage bgFamily;
    private InflatedImage avatar;
    private InflatedImage hpProgress;
    /**
     * Preferred overlay height at construction, used as the base for both overlay dimensions.
     */
    private float hpOrigH;

    private InflatedImage[] skills = new InflatedImage[3];
    private SkillProgress[] skillProgresses = new SkillProgress[3];

    /**
     * Last seen dead state, so grayscale is toggled only when it changes.
     */
    private boolean prevDead = false;

    private InflatedImage skill_1;
    private InflatedImage skill_2;
    private InflatedImage skill_3;
    private InflatedLabel equipIndicator;

    public PetSkillWidget(PetInstance pet, Skin skin) {
        this.pet = pet;
        petType = pet.getType();
        layout = WidgetInflater.getInstance().inflate("layout/battle_skill_widget.json", skin);

        bgFamily = (InflatedImage) layout.findActor("bg_family");
        bgFamily.setDrawable(skin.getDrawable(petType.getFamilyIconResId()));
        avatar = (InflatedImage) layout.findActor("avatar");
        avatar.setDrawable(skin.getDrawable(pet.getInfo().petType.getAvatarResId()));

        hpProgress = (InflatedImage) layout.findActor("hp_progress");
        hpProgress.setDrawable(skin.getDrawable(petType.getFamilyIconResId()));
        hpProgress.setColor(0f,0f,0f, 0.5f);
        hpOrigH = hpProgress.getPrefHeight();

        skill_1 = (InflatedImage) layout.findActor("skill_1");
        skills[0] = skill_1;
        // Requires the pet type to have at least three skills; get(0) through get(2) are read
        // unconditionally.
        skill_1.setDrawable(skin.getDrawable(petType.skills.get(0).iconActive));
        skillProgresses[0] = new SkillProgress((InflatedImage)layout.findActor("skill_progress_energy_1"));

        skill_2 = (InflatedImage) layout.findActor("skill_2");
        skills[1] = skill_2;
        skill_2.setDrawable(skin.getDrawable(petType.skills.get(1).iconActive));
        skillProgresses[1] = new SkillProgress((InflatedImage)layout.findActor("skill_progress_energy_2"));

        skill_3 = (InflatedImage) layout.findActor("skill_3");
        skills[2] = skill_3;
        skill_3.setDrawable(skin.getDrawable(petType.skills.get(2).iconActive));
        skillProgresses[2] = new SkillProgress((InflatedImage)layout.findActor("skill_progress_energy_3"));

        equipIndicator = (InflatedLabel) layout.findActor("count");

        // Kept because inside the anonymous listener `this` refers to the listener, not the
        // widget.
        final PetSkillWidget ref = this;
        layout.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                skill_1.clearActions();
                skill_2.clearActions();
                skill_3.clearActions();
                if (avatar.hit(x-avatar.getX(),y-avatar.getY(), false) != null) {
                    ref.setUserObject(-1);
                    ref.fire(new ChangeListener.ChangeEvent());
                }
                else if (skill_1.hit(x-skill_1.getX(),y-skill_1.getY(), false) != null) {
                    ref.setUserObject(0);
                    ref.fire(new ChangeListener.ChangeEvent());
                }
                else if (skill_2.hit(x-skill_2.getX(),y-skill_2.getY(), false) != null) {
                    ref.setUserObject(1);
                    ref.fire(new ChangeListener.ChangeEvent());
                }
                else if (skill_3.hit(x-skill_3.getX(),y-skill_3.getY(), false) != null) {
                    ref.setUserObject(2);
                    ref.fire(new ChangeListener.ChangeEvent());
                }
            }
        });

        // A non-null user object marks a skill as currently enabled; updateSkill compares against
        // it to restyle only on change.
        skill_1.setUserObject(true);
        skill_2.setUserObject(true);
        skill_3.setUserObject(true);

        addActor(layout);
    }

    public void update() {
        int activeSkill = pet.getActiveSkill();

        if (pet.isDead() != prevDead)
        {
            prevDead = pet.isDead();
            bgFamily.setGrayScale(prevDead);
            avatar.setGrayScale(prevDead);
        }

        updateSkill(skill_1, 0, activeSkill);
        updateSkill(skill_2, 1, activeSkill);
        updateSkill(skill_3, 2, activeSkill);

        // v is the lost HP share clamped to 0..1, and w grows 2.5 times faster, capped at 1. For
        // example, 80% HP gives v 0.2 and w 0.5, so the overlay is 0.5×hpOrigH wide and
        // 0.2×hpOrigH tall.
        float v = Math.min(Math.max(0,1-pet.getHpProgress()),1);
        float w = Math.min(2.5f*v,1);
        hpProgress.setSize(w*hpOrigH, v*hpOrigH);

        // Remaining equips, for example max 3 with 1 used shows "2/3".
        int current = pet.getMaxEquip() - pet.equipUsedCount;
        equipIndicator.setText(current+"/"+pet.getMaxEquip());

        layout.invalidate();
    }

    @Override
    public float getPrefWidth () {
        return layout.getPrefWidth();
    }

    @Override
    public float getPrefHeight () {
        return layout.getPrefHeight();
    }

    /**
     * The layout is sized to its preferred size, not to whatever size a parent assigned this
     * group.
     */
    @Override
    public void layout() {
        layout.setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    /**
     * Skill num is enabled when the pet's active skill index is at least num. Energy is split into
     * thirds: p = ap×3 − num, so ap 0.5 gives skill 0 a p of 1 (capped), skill 1 a p of 0.5, and
     * skill 2 a p of −0.5, which hides its arc.
     */
    private void updateSkill(InflatedImage skill, int num, int maxSkillLevel)
    {
        if ((skill.getUserObject() != null) != (maxSkillLevel >= num)) {
            skill.setUserObject((maxSkillLevel >= num) ? true : null);
            skill.setGrayScale(!(maxSkillLevel >= num));
        }

        float p = Math.min(1, pet.getApProgress() *3 - num);
        skillProgresses[num].setProgress(p);
    }


    /**
     * Rotation is maxAngle − 90 + p×85, with maxAngle read from the image's angle at creation. p =
     * 1 gives maxAngle − 5, p = 0.5 gives maxAngle − 47.5, and anything below 0.01 hides the
     * image; construction starts it hidden.
     */
    private static class SkillProgress {
        private InflatedImage power;
        private float maxAngle;
        public SkillProgress(InflatedImage image){
            power = image;
            maxAngle = power.angle;
            setProgress(0);
        }

        public void setProgress(float p)
        {
            if (p < 0.01f)
            {
                power.setVisible(false);
            }
            else
            {
                power.setVisible(true);
                power.setRotation(maxAngle-90+ p *85);
            }
        }
    }
}
