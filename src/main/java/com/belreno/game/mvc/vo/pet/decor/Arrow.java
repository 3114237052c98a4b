/*
 * Flies an arrow model in a straight line from one third of the caster's height to one third of
 * the target's, reaching the target when progress reaches 1.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.drataro.utils.Geom;

public class Arrow extends AbstractModelDecor {

	private float casterZ;
	private float targetZ;

	public Arrow(JsonValue jModel) {
		super(jModel, "3d/arrow/arrow.g3db");
	}
	
	@Override
	public void start(PetInstance caster, PetInstance target, AssetsProxy assets) {
		super.start(caster, target, assets);
		// Points the arrow along the caster-to-target direction once; the heading is not updated
		// while it flies.
		model.z = this.caster.z + this.caster.height / 3;
		model.scaleTo(.4f);
		model.rotateTo((int) Geom.angle(this.target.x - this.caster.x, this.target.y - this.caster.y));
	}

	protected void doDraw(ModelBatch subBatch, float delta, BattleGrid grid) {
		// Heights and positions are read again each frame, so the path follows pets that move;
		// with caster x 0, target x 4 and progress 0.25, x is 1.
		casterZ = caster.z + caster.height / 3;
		targetZ = target.z + target.height / 3;
		float x = caster.x + progress * (target.x - caster.x);
		float y = caster.y + progress * (target.y - caster.y);
		float z = casterZ + progress * (targetZ - casterZ);
		
		model.moveTo(x, y);
		model.z = z;
		model.update(delta, grid);
		subBatch.render(model);
	}
	
	protected Arrow(Arrow o) {
		super(o);
	}

	@Override
	public AbstractSkillDecor clone() {
		return new Arrow(this);
	}

}
