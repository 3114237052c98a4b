/*
 * Shows an aura model standing on the target, 20% larger than the target's scale, and follows the
 * target's x and y each frame.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Aura extends AbstractModelDecor
{

    public Aura( JsonValue jModel )
    {
        super( jModel, "3d/aura/aura.g3db" );
    }


    /**
     * Multiplier on the target's scale, so a target at scale 1 gets an aura at scale 1.2.
     */
    private static final float SCALE_INCREASE = 1.2f;


    @Override
    public void start( PetInstance caster, PetInstance target, AssetsProxy assets )
    {
        super.start( caster, target, assets );
        // The height is taken once here; doDraw updates only x and y.
        model.z = this.target.z;
        model.scaleTo( this.target.scale * SCALE_INCREASE );
    }


    protected void doDraw( ModelBatch subBatch, float delta, BattleGrid grid )
    {
        model.moveTo( target.x, target.y );
        model.update( delta, grid );
        subBatch.render( model );
    }


    protected Aura( Aura o )
    {
        super( o );
    }


    @Override
    public AbstractSkillDecor clone()
    {
        return new Aura( this );
    }

}
