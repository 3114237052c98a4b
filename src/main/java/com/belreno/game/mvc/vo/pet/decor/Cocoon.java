/*
 * Wraps the target in a looping cocoon model that grows in over the first tenth of the effect,
 * holds at 1.2 times the target's scale, and shrinks out over the last tenth. When the effect
 * ends, it clears the target's texture and colour.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Cocoon extends AbstractModelDecor
{

    public Cocoon( JsonValue jModel )
    {
        super( jModel, "3d/cocoon/cocoon.g3db" );
    }


    private AnimationController animationController;

    private float maxScale;

    private static final float SCALE_INCREASE = 1.2f;


    @Override
    public void start( PetInstance caster, PetInstance target, AssetsProxy assets )
    {
        super.start( caster, target, assets );
        model.z = this.target.z;
        animationController = new AnimationController( model );
        animationController.allowSameAnimation = true;
        // A loop count of -1 repeats the first clip until the effect stops drawing.
        animationController.setAnimation( model.animations.get( 0 ).id, -1 );
        maxScale = this.target.scale * SCALE_INCREASE;
    }


    @Override
    public void end()
    {
        // Sets both back to null, the same value Fill uses to drop its tint.
        target.setTexture( null );
        target.setColor( null );
    }


    protected void doDraw( ModelBatch subBatch, float delta, BattleGrid grid )
    {
        // grow during the first tenth, shrink during the last tenth
        float scale = maxScale;
        // The scale goes from 0.1x at progress 0 to 1x at 0.1, and back from 1x at 0.9 to 0.1x at
        // 1; at progress 0.05 it is 0.55x. On the last frame progress can pass 1, and there the
        // formula keeps falling.
        if( progress < 0.1f )
        {
            scale = maxScale * ( 0.1f + 9f * progress );
        }
        else if( progress > 0.9f )
        {
            scale = maxScale * ( 0.1f + 9f * ( 1f - progress ) );
        }
        model.moveTo( target.x, target.y );
        model.scaleTo( scale );
        model.update( delta, grid );
        animationController.update( delta );
        subBatch.render( model );
    }


    protected Cocoon( Cocoon o )
    {
        super( o );
    }


    @Override
    public AbstractSkillDecor clone()
    {
        return new Cocoon( this );
    }

}
