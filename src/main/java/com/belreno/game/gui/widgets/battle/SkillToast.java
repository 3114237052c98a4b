/*
 * Shows the skill name in gold just above the caster's model, rising 0.1 over one second with no
 * sideways drift.
 */
package com.belreno.game.gui.widgets.battle;

import com.badlogic.gdx.graphics.Color;
import com.belreno.game.mvc.vo.pet.PetSkill;
import com.drataro.inflater.widgets.InflatedWidget;

public class SkillToast extends BattleToast {

	public SkillToast(InflatedWidget d, PetSkill skill) {
		super(d,
				skill.caster.getModel().x,
				skill.caster.getModel().y,
				skill.caster.getModel().height + 0.2f,
				skill.skillInfo.name,
				Color.GOLD);
		this.showTimeMs = 1000;
		this.dx=0;
		this.dz=0.1f;
	}

}
