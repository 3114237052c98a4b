/*
 * Tints the target with a configured colour (white by default) for the effect's duration, without
 * drawing anything of its own.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Fill extends AbstractSkillDecor
{

    private Color color;


    public Fill( JsonValue jColor )
    {
        super( jColor );
        color = Color.valueOf( jColor.getString( "color", "#ffffff" ) );
    }


    @Override
    public void start( PetInstance caster, PetInstance target, AssetsProxy assets )
    {
        super.start( caster, target, assets );
        this.target.setColor( color );
    }


    protected void doDraw( ModelBatch subBatch, float delta, BattleGrid grid )
    {
        // The base draw sets isDone before calling doDraw, so the final frame reaches this branch
        // and clears the tint.
        if( isDone )
        {
            target.setColor( null );
        }
    }


    protected Fill( Fill o )
    {
        super( o );
        // A separate Color, so copies do not share one mutable instance.
        this.color = new Color( o.color );
    }


    @Override
    public AbstractSkillDecor clone()
    {
        return new Fill( this );
    }

}
