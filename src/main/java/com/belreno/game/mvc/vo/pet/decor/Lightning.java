/*
 * Draws a lightning model that follows the target's x and y each frame, at a height taken from the
 * caster (1.2 times its height above its z), with a random starting rotation chosen in start. The
 * drawing runs in three phases by progress: shown steadily, then hidden, then flickering while its
 * rotation steps through three angles.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Lightning extends AbstractModelDecor {

   private static final int FRAMES_HALF = 100;

   public Lightning(JsonValue data) {
      super(data, "3d/lightning/lightning.g3db");
   }
   @Override
   public void start(PetInstance caster, PetInstance target, AssetsProxy assets) {
      super.start(caster, target, assets);
      model.z = this.caster.z + this.caster.height * 1.2f;
      model.scaleTo(1.2f);
      model.rotateTo((int)(Math.random() * 360));
   }
   @Override
   protected void doDraw(ModelBatch batch, float delta, BattleGrid grid) {
      // Progress is mapped onto a 200-step scale, so progress 0.6 gives frame 120, the last steady
      // frame, and 0.75 gives 150, the end of the gap.
      int frame = (int)(progress * FRAMES_HALF * 2);
      float x = target.x;
      float y = target.y;
      model.moveTo(x, y);
      model.update(delta, grid);
      if(frame <= FRAMES_HALF * 1.2f) {
         batch.render(model);
      }
      else if(frame <= FRAMES_HALF * 1.5f){
         // do nothing
      }
      else {
         // Frames past 150 rotate to 0, 120 or 240 degrees by frame % 3, and every frame divisible
         // by 3 is skipped, which makes the flicker.
         model.rotateTo((frame % 3) * 120);
         if(frame % 3 != 0) {
            batch.render(model);
         }
      }
   }
   protected Lightning(Lightning value) {
      super(value);
   }
   @Override
   public AbstractSkillDecor clone() {
      return new Lightning(this);
   }
}
