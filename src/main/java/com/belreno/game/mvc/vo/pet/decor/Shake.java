/*
 * Shakes the camera along its z axis with a sine wave of amplitude 0.1. doDraw grabs the grid
 * camera and its starting z on the first draw, and end puts that z back and drops the reference,
 * so a decor that was never drawn leaves the camera untouched.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Shake extends AbstractSkillDecor {

   private float startZ;
   private Camera camera;

   public Shake(JsonValue data) {
      super(data);
   }
   @Override
   public void start(PetInstance caster, PetInstance target, AssetsProxy assets) {
      super.start(caster, target, assets);
   }
   @Override
   public void end() {
      if(camera != null) {
         camera.position.z = startZ;
         camera.update();
         camera = null;
      }
   }
   @Override
   protected void doDraw(ModelBatch batch, float delta, BattleGrid grid) {
      if(camera == null) {
         camera = grid.getCamera();
         startZ = camera.position.z;
      }
      // One oscillation per 180 ms of duration, rounded down: timeMs 900 gives 5 full sine cycles
      // over the run, while under 180 ms gives 0 and no movement.
      int times = (int)(timeMs / 180.0f);
      float z = MathUtils.sin(progress * times * MathUtils.PI2) * 0.1f;
      camera.position.z = startZ + z;
      camera.update();
   }
   protected Shake(Shake value) {
      super(value);
   }
   @Override
   public AbstractSkillDecor clone() {
      return new Shake(this);
   }
}
