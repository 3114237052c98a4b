/*
 * Times one visual effect of a skill. start records the caster and target models once. draw then
 * advances the clock by each frame's delta and hands off to doDraw while the effect runs. When
 * elapsed time reaches durationMs, the effect marks itself done and calls end. progress is the
 * fraction of time elapsed, which subclasses interpolate with. reset lets a finished effect start
 * again, and clone gives a copy with the same settings that has not started.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleGrid;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.belreno.game.mvc.vo.pet.PetModel;

public abstract class AbstractSkillDecor {

	protected boolean started = false;
	protected boolean isDone = false;
	protected float timeMs = 0;
	public final int durationMs;
	public final float offset;
	public final boolean group;
	public final boolean friend;
	protected PetModel caster;
	protected PetModel target;
	protected float progress;

	public AbstractSkillDecor(JsonValue jDecor) {
		// The "time" value is in seconds with a floor of 0.01: the default 1 gives 1000 ms, 0.5
		// gives 500, and 0 or a negative value gives 10.
		durationMs = (int) (1000 * Math.max(0.01f, jDecor.getFloat("time", 1f)));
		offset = jDecor.getFloat("offset", .5f);
		group = jDecor.getBoolean("group", false);
		friend = jDecor.getBoolean("friend", false);
	}

	protected AbstractSkillDecor(JsonValue jDecor, int durationMs) {
		this.durationMs = durationMs;
		offset = jDecor.getFloat("offset", .5f);
		group = jDecor.getBoolean("group", false);
		friend = jDecor.getBoolean("friend", false);
	}
	
	/**
	 * Copies only the configuration; the copy's timing and started state begin fresh.
	 */
	protected AbstractSkillDecor(AbstractSkillDecor o){
		this.durationMs = o.durationMs;
		this.offset = o.offset;
		this.group = o.group;
		this.friend = o.friend;
	}

	public void preload() {}
	public void unload() {}
	
	public void reset(){
		started = false;
		isDone = false;
	}

	public void start(PetInstance caster, PetInstance target, AssetsProxy assets) {
		if (started == true) {
			return;
		}
		this.started = true;
		this.timeMs = 0;
		this.caster = caster.getModel();
		this.target = target.getModel();
		
	}

	public abstract AbstractSkillDecor clone();

	public void end(){}

	public boolean completed() {
		return isDone;
	}

	public void draw(ModelBatch models, float delta, BattleGrid grid) {
		if (started && !isDone) {
			timeMs += 1000 * delta;
			progress = timeMs / durationMs;
			// end runs before the last doDraw, and progress can exceed 1 on that frame: with a
			// duration of 1000 ms and 16 ms frames, the clock reaches 1008 ms, so progress is
			// 1.008.
			if (timeMs >= durationMs) {
				isDone = true;
				end();
			}
			doDraw(models, delta, grid);
		}
	}

	protected abstract void doDraw(ModelBatch models, float delta, BattleGrid grid);
}
