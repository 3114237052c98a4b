/*
 * Throws a spinning bomb model from one third of the caster's height to one third of the target's,
 * moving it linearly in x and y while its height follows a quadratic arc.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.drataro.utils.Geom;

public class Bomb extends AbstractModelDecor
{

    public Bomb( JsonValue jModel )
    {
        super( jModel, "3d/bomb/bomb.g3db" );
    }


    private float casterZ;
    private float targetZ;


    @Override
    public void start( PetInstance caster, PetInstance target, AssetsProxy assets )
    {
        super.start( caster, target, assets );
        casterZ = this.caster.z + this.caster.height / 3;
        model.z = casterZ;
        model.scaleTo( 0.2f );
        model.rotateTo( (int) Geom.angle( this.target.x - this.caster.x, this.target.y - this.caster.y ) );
    }


    protected void doDraw( ModelBatch subBatch, float delta, BattleGrid grid )
    {
        casterZ = caster.z + caster.height / 3;
        targetZ = target.z + target.height / 3;
        float x = caster.x + progress * ( target.x - caster.x );
        float y = caster.y + progress * ( target.y - caster.y );
        // quadratic arc from caster height (progress 0) to target height (progress 1)
        float z = casterZ + progress * ( targetZ * 10 - casterZ * 3 ) + progress * progress * ( -9 * targetZ + 2 * casterZ );

        // With both heights at 1, z = 1 + 7p − 7p², which peaks at 2.75 at progress 0.5, well
        // above both ends.
        model.z = z;
        model.moveTo( x, y );
        // Adds delta times 3600 to the rotation each frame (57.6 for a 16 ms frame), so the bomb
        // keeps spinning while it flies.
        model.rotateTo( model.rotation + delta * 3600 );
        model.update( delta, grid );
        subBatch.render( model );
    }


    protected Bomb( Bomb o )
    {
        super( o );
    }


    @Override
    public AbstractSkillDecor clone()
    {
        return new Bomb( this );
    }

}
