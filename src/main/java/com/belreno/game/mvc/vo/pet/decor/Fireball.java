/*
 * Moves a fire particle effect in a straight line from the caster's mid-height to the target's
 * mid-height. preload queues the effect file with the shared particle system's batches. start adds
 * a private copy of the loaded effect to that system. doDraw positions the copy through the grid
 * and renders the system, and end removes the copy again.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Fireball extends AbstractSkillDecor
{

    public Fireball( JsonValue jModel )
    {
        super( jModel );

    }


    private ParticleSystem particleSystem;
    private ParticleEffect particleEffect;
    private Matrix4 transform = new Matrix4();
    private Vector3 tmp = new Vector3();


    protected Fireball( Fireball o )
    {
        super( o );
    }


    @Override
    public void preload()
    {
        particleSystem = GameFacade.getInstance().particles;
        ( (AssetsProxy) GameFacade.getInstance().retrieveProxy( "AssetsProxy" ) ).load( "particle/fire/fire.p", ParticleEffect.class,
                new ParticleEffectLoader.ParticleEffectLoadParameter( particleSystem.getBatches() ) );
    }


    @Override
    public void start( PetInstance caster, PetInstance target, AssetsProxy assets )
    {
        super.start( caster, target, assets );
        particleSystem = GameFacade.getInstance().particles;
        particleEffect = ( (AssetsProxy) GameFacade.getInstance().retrieveProxy( "AssetsProxy" ) ).get( "particle/fire/fire.p", ParticleEffect.class );
        // Copying gives this decor its own emitters, so several fireballs made from the same asset
        // run and move independently.
        particleEffect = particleEffect.copy();
        particleEffect.init();
        particleEffect.start();
        particleSystem.add( particleEffect );
    }


    @Override
    public void end()
    {
        super.end();
        particleSystem.remove( particleEffect );
    }


    protected void doDraw( ModelBatch subBatch, float delta, BattleGrid grid )
    {
        float x = caster.x + ( progress * ( target.x - caster.x ) );
        float y = caster.y + ( progress * ( target.y - caster.y ) );
        // At progress 0 this is the caster's z plus half its height; at progress 1 it is the
        // target's z plus half its height.
        float z = caster.z + caster.height / 2 + ( progress * ( target.z - caster.z + target.height / 2 - caster.height / 2 ) );

        transform.idt();
        // The grid turns battle x and y into a world position in tmp; the height is then added on
        // the world's y axis, and the effect is scaled to 0.2.
        transform.translate( grid.calculatePosition( x, y, tmp ) );
        transform.translate( 0, z, 0 );
        transform.scl( .2f );
        particleEffect.setTransform( transform );
        particleEffect.update();
        particleSystem.begin();
        particleSystem.draw();
        particleSystem.end();

        subBatch.render( particleSystem );
    }


    @Override
    public AbstractSkillDecor clone()
    {
        return new Fireball( this );
    }

}
