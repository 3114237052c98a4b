/*
 * Draws a shield model over the target, placed at half its height and scaled to 0.7 of the
 * target's scale when it starts, then kept on the target's x and y and turned each frame.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Shield extends AbstractModelDecor {

   public Shield(JsonValue data) {
      super(data, "3d/shield/shield.g3db");
   }
	@Override
	public void start(PetInstance caster, PetInstance target, AssetsProxy assets) {
      super.start(caster, target, assets);
      model.z = this.target.z + this.target.height / 2.0f;
      model.scaleTo(this.target.scale * 0.7f);
	}
	@Override
	protected void doDraw(ModelBatch batch, float delta, BattleGrid grid) {
      model.moveTo(target.x, target.y);
      model.update(delta, grid);
      // Progress gives up to 1080 degrees, wrapped into 0 to 89, so progress 0.5 yields 540 % 90 =
      // 0 and the angle restarts every 90 degrees.
      model.rotateTo((int)(progress * 360 * 3) % 90);
      batch.render(model);
	}
   protected Shield(Shield value) {
      super(value);
   }
	@Override
	public AbstractSkillDecor clone() {
		return new Shield(this);
	}
}
