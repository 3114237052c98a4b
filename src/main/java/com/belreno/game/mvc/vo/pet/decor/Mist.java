/*
 * Shows a particle mist over the target. preload queues the mist particle file with the shared
 * particle system's batches, and start later fetches that loaded effect, so loading must finish
 * before start runs. start places a private copy in the shared system, doDraw repositions and
 * renders it each frame, and end removes it.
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

public class Mist extends AbstractSkillDecor {

   private ParticleEffect particleEffect;
   private ParticleSystem particleSystem;
   private Matrix4 transform = new Matrix4();
   private Vector3 tmp = new Vector3();

   public Mist(JsonValue data) {
      super(data);
   }

   protected Mist(Mist value) {
      super(value);
   }

   @Override
   public void preload() {
      particleSystem = GameFacade.getInstance().particles;
      ((AssetsProxy)GameFacade.getInstance().retrieveProxy("AssetsProxy")).load("particle/mist/mist.p", ParticleEffect.class, new ParticleEffectLoader.ParticleEffectLoadParameter(particleSystem.getBatches()));
   }
   @Override
   public void start(PetInstance caster, PetInstance target, AssetsProxy assets) {
      super.start(caster, target, assets);
      // The copy constructor does not carry these private fields, so a cloned instance needs start
      // to set the particle system and effect again.
      particleSystem = GameFacade.getInstance().particles;
      particleEffect = ((AssetsProxy)GameFacade.getInstance().retrieveProxy("AssetsProxy")).get("particle/mist/mist.p", ParticleEffect.class);
      // Copying leaves the effect held by the assets as an untouched template, so each running
      // mist has its own emitter state.
      particleEffect = particleEffect.copy();
      particleEffect.init();
      particleEffect.start();
      particleSystem.add(particleEffect);
   }
   @Override
   public void end() {
      super.end();
      // Without removal the effect would stay in the shared system after the decor ends.
      particleSystem.remove(particleEffect);
   }
   @Override
   protected void doDraw(ModelBatch batch, float delta, BattleGrid grid) {
      // The transform is rebuilt from identity each frame: the target's grid position, raised by
      // its z, then scaled to 0.7.
      transform.idt();
      transform.translate(grid.calculatePosition(target.x, target.y, tmp));
      transform.translate(0, target.z, 0);
      transform.scl(0.7f);
      particleEffect.setTransform(transform);
      particleEffect.update();
      // Draws every effect currently in the shared system, then hands the result to the model
      // batch.
      particleSystem.begin();
      particleSystem.draw();
      particleSystem.end();
      batch.render(particleSystem);
   }
   @Override
   public AbstractSkillDecor clone() {
      return new Mist(this);
   }
}
