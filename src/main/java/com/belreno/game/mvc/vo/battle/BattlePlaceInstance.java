/*
 * Wraps an arena model as a battle model and positions it from its BattlePlace settings, applying
 * scale, then rotation, then grid position, with the per-frame animation hook left empty.
 */
package com.belreno.game.mvc.vo.battle;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.belreno.game.gui.widgets.battle.BattleModel;

public class BattlePlaceInstance extends BattleModel{

    public ModelInstance model;
    public BattlePlaceFactory.BattlePlace place;

    public BattlePlaceInstance(BattlePlaceFactory.BattlePlace place, Model model){
        super(model, false, false);
        this.place=place;

        scaleTo(place.scale);
        rotateTo(place.rotation);
        moveTo(place.gridX, place.gridY);
    }

    @Override
    protected void updateAnimation(float delta){
    }
}
