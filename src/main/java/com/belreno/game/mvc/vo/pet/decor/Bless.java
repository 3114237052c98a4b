/*
 * Plays the first animation of a bless model on the target for a fixed 2030 ms, ignoring any
 * "time" setting, and keeps the model on the target's position and height each frame.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Bless extends AbstractModelDecor
{

    public Bless( JsonValue jModel )
    {
        super( jModel, "3d/bless/bless.g3db", 2030 );
    }


    private AnimationController animationController;


    @Override
    public void start( PetInstance caster, PetInstance target, AssetsProxy assets )
    {
        super.start( caster, target, assets );
        model.scaleTo( 0.7f * this.target.scale );
        animationController = new AnimationController( model );
        // setAnimation without a loop count plays the clip once; allowing the same animation lets
        // a restart of that clip take effect.
        animationController.allowSameAnimation = true;
        animationController.setAnimation( model.animations.get( 0 ).id );
    }


    protected void doDraw( ModelBatch subBatch, float delta, BattleGrid grid )
    {
        model.moveTo( target.x, target.y );
        model.z = target.z;
        // The model's own updateAnimation is empty, so only this controller advances the clip.
        animationController.update( delta );
        model.update( delta, grid );
        subBatch.render( model );
    }


    protected Bless( Bless o )
    {
        super( o );
    }


    @Override
    public AbstractSkillDecor clone()
    {
        return new Bless( this );
    }

}
