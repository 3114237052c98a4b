/*
 * Draws an HP bar with a row of effect icons above a pet in battle. Each draw projects the pet's
 * model position to the screen through BattleGrid and scales the progress image width by the pet's
 * HP fraction. Nothing is drawn at zero HP. update rebuilds the effect row from pooled icons,
 * friendly effects first, with at most six icons.
 */
package com.belreno.game.gui.widgets.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.drataro.utils.IconPool;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;

public class BattleHpSprite extends BattleSprite {
    private static final int MAX_EFFECTS_COUNT = 6;
    private static final int ICON_SIZE = 30;

    private Skin skin;

    private Vector3 tmp = new Vector3();

    private InflatedImage progress;
    private InflatedHGroup effects;

    private PetInstance p;

    private float origWidth;

    private Array<Image> icons = new Array<Image>(MAX_EFFECTS_COUNT);
    private IconPool iconPool;

    public BattleHpSprite(PetInstance p, Skin skin) {
        super(WidgetInflater.getInstance().inflate("layout/battle_sprite_hp.json", skin),
                p.getModel().x, p.getModel().y,p.getModel().height,p.getInfo().isPlayerPet() ? Color.ORANGE : Color.RED);
        this.skin = skin;

        progress  = (InflatedImage) drawer.findActor("progress");
        effects  = (InflatedHGroup) drawer.findActor("effects");

        this.p = p;

        // This is the full bar width, captured once; each draw scales it, so an HP progress of
        // 0.25 on a 120 wide bar gives 30.
        origWidth = progress.getPrefWidth();

        iconPool = new IconPool(MAX_EFFECTS_COUNT);
    }

    @Override
    public void draw(Batch batch, BattleGrid grid) {
        grid.calculateScreenPosition(p.getModel().x, p.getModel().y, p.getModel().height, tmp);

        progress.setColor(color);
        progress.setWidth(origWidth*p.getHpProgress());

        // The sprite is centred horizontally on the projected point and raised by z.
        drawer.setBounds(tmp.x - drawer.getPrefWidth()/2, tmp.y + z,
                drawer.getPrefWidth(), drawer.getPrefHeight());
        // Bounds are set even when the bar is hidden; nothing is drawn once HP progress is 0 or
        // below.
        if(p.getHpProgress() > 0) {
            drawer.draw(batch, 1);
        }
    }

    @Override
    public void update() {
        super.update();

        // The previous icons are handed to iconPool.freeAll and forgotten before rebuilding, so
        // each update shows only the current effects.
        effects.clearChildren();
        iconPool.freeAll(icons);
        icons.clear();
        int effectCount = 0;
        for(PetInstance.PetPeriodicEffect pe: p.effects) {
            // Friendly effects that have an icon take slots first; effects without an icon are
            // skipped in both passes.
            if(pe.effect.friend && pe.effect.getIcon() != null) {

                Image image = iconPool.obtain(skin.getDrawable(pe.effect.getIcon()), Scaling.fit, ICON_SIZE, ICON_SIZE);
                effects.addActor(image);
                icons.add(image);

                effectCount++;
                if(effectCount >= MAX_EFFECTS_COUNT) break;
            }
        }
        for(PetInstance.PetPeriodicEffect pe: p.effects) {
            // friendly effects may already have filled every slot
            if(effectCount >= MAX_EFFECTS_COUNT) break;
            // The remaining effects fill any slots left over; for example, 4 friendly and 5 other
            // effects show 4 plus 2.
            if(!pe.effect.friend && pe.effect.getIcon() != null) {
                Image image = iconPool.obtain(skin.getDrawable(pe.effect.getIcon()), Scaling.fit, ICON_SIZE, ICON_SIZE);
                effects.addActor(image);
                icons.add(image);

                effectCount++;
                if(effectCount >= MAX_EFFECTS_COUNT) break;
            }
        }
    }

}
