/*
 * Draws a stars model above the target's head, spinning. Position, height and scale are taken from
 * the target every frame, so the stars follow any movement or resizing of the target while the
 * effect runs.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Stars extends AbstractModelDecor {

   public Stars(JsonValue data) {
      super(data, "3d/stars/stars.g3db");
   }
	@Override
	public void start(PetInstance caster, PetInstance target, AssetsProxy assets) {
      super.start(caster, target, assets);
	}
	@Override
	protected void doDraw(ModelBatch batch, float delta, BattleGrid grid) {
      model.moveTo(target.x, target.y);
      model.z = target.z + target.height;
      model.scaleTo(target.scale * 0.4f);
      model.update(delta, grid);
      // The angle grows with progress times half the duration and wraps at 90: for timeMs 1000,
      // progress 0.5 gives 250 % 90 = 70 degrees.
      model.rotateTo((int)(progress * timeMs / 2.0f) % 90);
      batch.render(model);
	}
   protected Stars(Stars value) {
      super(value);
   }
	@Override
	public AbstractSkillDecor clone() {
		return new Stars(this);
	}
}
