/*
 * Temporarily resizes the target toward a factor read from the JSON "percent" field, which
 * defaults to 100 and thus 1.0. The factor is eased in over the first tenth of progress and eased
 * out over the last tenth.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;

public class Size extends AbstractSkillDecor {

   private float percent;
   /**
    * Holds the factor already applied, so each frame adds only the change since the last one.
    */
   private float lastProd = 1.0f;

   public Size(JsonValue data) {
      super(data);
      percent = data.getInt("percent", 100) * 0.01f;
   }
   protected Size(Size value) {
      super(value);
      this.percent = value.percent;
   }
   @Override
   public void start(PetInstance caster, PetInstance target, AssetsProxy assets) {
      super.start(caster, target, assets);
   }
   @Override
   protected void doDraw(ModelBatch batch, float delta, BattleGrid grid) {
      // With percent 150 (factor 1.5), progress 0.05 gives 1 + 0.5 * 0.5 = 1.25, and progress 0.95
      // gives 1.25 again on the way back.
      float prod = percent;
      if(progress < 0.1f) {
         prod = 1.0f + (percent - 1.0f) * progress * 10.0f;
      }
      else if(progress > 0.9f) {
         prod = 1.0f + (percent - 1.0f) * (1.0f - progress) * 10.0f;
      }
      // The added amounts sum to prod - 1, so a final frame at progress 1 brings the total back to
      // zero.
      target.scaleAdd(prod - lastProd);
      lastProd = prod;
   }
   @Override
   public AbstractSkillDecor clone() {
      return new Size(this);
   }
}
