/*
 * Moves the caster around the target on an orbit while it spins. start records the caster's angle
 * and distance from the target and its rotation, and doDraw moves the caster one full turn around
 * the target over the effect, pulling it in toward a distance of 0.75 at the midpoint. end
 * restores only the starting rotation, not the position.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.drataro.utils.Geom;

public class Vortex extends AbstractSkillDecor {

   private float startOrbitAngle;
   private float startRotation;
   private float startDist;

   public Vortex(JsonValue data) {
      super(data);
   }
   @Override
   public void start(PetInstance caster, PetInstance target, AssetsProxy assets) {
      super.start(caster, target, assets);
      // Treated as degrees, since doDraw converts it with degreesToRadians.
      startOrbitAngle = (float)Geom.angle(this.caster.x - this.target.x, this.caster.y - this.target.y);
      startRotation = this.caster.rotation;
      float xd = this.caster.x - this.target.x;
      float yd = this.caster.y - this.target.y;
      startDist = (float)Math.sqrt(xd * xd + yd * yd);
   }
   @Override
   public void end() {
      // If the last draw ran at progress 1, the orbit has closed and the distance is back to
      // startDist, so the caster sits where it began.
      caster.rotateTo(startRotation);
   }
   @Override
   protected void doDraw(ModelBatch batch, float delta, BattleGrid grid) {
      float orbitAngle = (float)Geom.normalizeAngle(startOrbitAngle + progress * 360.0f);
      // The caster spins timeMs / 500 full turns over the run, for example 2 turns for 1000 ms.
      float spinAngle = (float)Geom.normalizeAngle(startRotation + progress * 360.0f * timeMs / 500.0f);
      // distance shrinks towards 0.75 at the middle of the effect and returns afterwards
      float dist = startDist + (1.0f - Math.abs(progress - 0.5f) * 2.0f) * (0.75f - startDist);
      // With startDist 3, progress 0.25 gives dist 3 + 0.5 * (0.75 - 3) = 1.875, and progress 0.5
      // gives 0.75.
      float x = target.x + MathUtils.cos(orbitAngle * MathUtils.degreesToRadians) * dist;
      float y = target.y + MathUtils.sin(orbitAngle * MathUtils.degreesToRadians) * dist;
      caster.moveTo(x, y);
      caster.rotateTo(spinAngle);
   }
   /**
    * The start values are not copied; each clone gets them from its own start call.
    */
   protected Vortex(Vortex value) {
      super(value);
   }
   @Override
   public AbstractSkillDecor clone() {
      return new Vortex(this);
   }
}
