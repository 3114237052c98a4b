/*
 * Circles a healing particle effect around the target. start adds a private copy of the preloaded
 * effect to the shared particle system, doDraw moves it along a spiral and renders the system, and
 * end removes it. preload must have loaded the effect file with the system's batches before start
 * fetches it.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Heal extends AbstractSkillDecor
{

    public Heal( JsonValue jModel )
    {
        super( jModel );
    }


    private ParticleSystem particleSystem;
    private ParticleEffect particleEffect;
    private Matrix4 transform = new Matrix4();
    private Vector3 tmp = new Vector3();


    protected Heal( Heal o )
    {
        super( o );
    }

    public void preload(){
        particleSystem = GameFacade.getInstance().particles;
        ((AssetsProxy)GameFacade.getInstance().retrieveProxy("AssetsProxy")).load("particle/heal/heal.p", ParticleEffect.class, new ParticleEffectLoader.ParticleEffectLoadParameter(particleSystem.getBatches()));
    }

    @Override
    public void start( PetInstance caster, PetInstance target, AssetsProxy assets )
    {
        super.start( caster, target, assets );
        particleSystem = GameFacade.getInstance().particles;
        particleEffect = ( (AssetsProxy) GameFacade.getInstance().retrieveProxy( "AssetsProxy" ) ).get( "particle/heal/heal.p", ParticleEffect.class );
        // A copy per decor keeps heals that run at the same time from sharing one effect's state.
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
        // spiral around the target: three turns while rising and falling back
        float z = ( progress * 2.5f * ( 1 - progress ) );
        // 6π times progress gives three full turns of radius 0.5 around the target; at progress
        // 0.25 the angle is 1.5π, which puts the effect 0.5 to the negative x side.
        float angle = ( 3 * 2 * MathUtils.PI * progress );
        float x = target.x + ( 0.5f * MathUtils.sin( angle ) );
        float y = target.y + ( 0.5f * MathUtils.cos( angle ) );

        transform.idt();
        transform.translate( grid.calculatePosition( x, y, tmp ) );
        // z peaks at 0.625 at progress 0.5, so the effect starts 0.1 of the target's height below
        // its base, rises to 0.525 of that height, then sinks back.
        transform.translate( 0f, target.z + ( target.height * ( z - 0.1f ) ), 0f );
        transform.scl( .1f );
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
        return new Heal( this );
    }

}
