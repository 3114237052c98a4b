/*
 * Fires count small bullet models from the caster toward the target. start builds one tinted model
 * per bullet and caches the flight vector and its unit direction. doDraw places the bullets in a
 * row along that direction and moves the row with progress. Only bullets that pass
 * MathUtils.isInRange on both x and y between caster and target are updated and drawn, so bullets
 * at the front or back of the row appear and vanish at the ends.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.gui.widgets.battle.BattleModel;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.drataro.utils.Geom;
import com.drataro.utils.MathUtils;

public class Bullet extends AbstractModelDecor
{

    public Bullet( JsonValue jModel )
    {
        super( jModel, "3d/bullet/bullet.g3db" );
        count = jModel.getInt( "count", 1 );
    }


    /**
     * Holds one model per bullet; start clears it, so a restart does not keep the old models.
     */
    private Array<BattleModel> modelArray = new Array<BattleModel>();

    private int count;
    private float deltaX;
    private float deltaY;
    private float distance;
    private float dirX;
    private float dirY;


    protected Bullet( Bullet o )
    {
        super( o );
        count = o.count;
    }


    @Override
    public void start( PetInstance caster, PetInstance target, AssetsProxy assets )
    {
        super.start( caster, target, assets );

        modelArray.clear();
        for( int i = 0; i < count; i++ )
        {
            BattleModel bm = new BattleModel( assets.get( modelPath, Model.class ) ) {
                @Override
                protected void updateAnimation( float dt ) {}
            };
            bm.z = this.caster.z + this.caster.height / 3;
            bm.scaleTo( 0.05f );
            bm.rotateTo( (int) Geom.angle( this.target.x - this.caster.x, this.target.y - this.caster.y ) );
            bm.setColor( color );
            modelArray.add( bm );
        }

        // The flight vector is fixed at start, while doDraw adds it to the caster's current
        // position each frame.
        deltaX = this.target.x - this.caster.x;
        deltaY = this.target.y - this.caster.y;
        distance = (float) Math.sqrt( deltaX * deltaX + deltaY * deltaY );
        dirX = deltaX / distance;
        dirY = deltaY / distance;
    }


    protected void doDraw( ModelBatch subBatch, float delta, BattleGrid grid )
    {

        // count / 2 is integer division: with count 3 the offsets along the direction are -0.05, 0
        // and 0.05; with count 4 they run from -0.1 to 0.05.
        for( int i = 0; i < count; i++ )
        {
            // bullets are spread along the flight direction, centred on the middle one
            float x = caster.x + progress * deltaX + 0.05f * ( i - count / 2 ) * dirX;
            float y = caster.y + progress * deltaY + 0.05f * ( i - count / 2 ) * dirY;

            if( MathUtils.isInRange( x, caster.x, target.x ) && MathUtils.isInRange( y, caster.y, target.y ) )
            {
                modelArray.get( i ).moveTo( x, y );
                modelArray.get( i ).update( delta, grid );
                subBatch.render( modelArray.get( i ) );
            }
        }
    }


    @Override
    public AbstractSkillDecor clone()
    {
        return new Bullet( this );
    }

}
