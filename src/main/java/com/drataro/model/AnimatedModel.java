/*
 * Wraps a model instance with a libGDX AnimationController and indexes the instance's animations
 * by id, so clips can be played by Anim constant or by raw id. Every public play call records loop
 * and speed and then passes into the private playAnimation(String, float). That method falls back
 * to the default clip, or, when nothing matches, posts onEnd to the next frame. When a clip
 * finishes, onEnd replays it if looping or switches to the default. Each frame, update refreshes
 * the transform, advances the controller, runs the attached actions and reports progress.
 */
package com.drataro.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController.AnimationDesc;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController.AnimationListener;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.drataro.model.actions.IModelAction;
import com.drataro.utils.Trace;

import java.util.Iterator;

public class AnimatedModel extends BaseModel implements IAnimatedModel3d {

	/**
	 * Constant names must match animation ids in the model, because clips are looked up by name().
	 */
	public static enum Anim {
		idle,
		idle_1,
		idle_2,
		idle_3,
		animation_0,
		animation_1,
		animation_2,
		animation_4,
		animation_5,
		animation_6,
		walk,
		win,
		attack_1,
		attack_2,
		attack_3,
		hit,
		death;

		public final static Anim[] SET_WWAAA = { win, attack_1, attack_2, attack_3 };
		public final static Anim[] SET_II = { idle, idle_1, idle_2, idle_3, animation_0, animation_2, animation_1, animation_6 };
		public final static Anim[] SET_IWAAA = { idle, win, attack_1, attack_2, attack_3 };

		/**
		 * Clamps the index: 3 or more gives attack_3, 2 gives attack_2, and anything lower,
		 * including 0 and negatives, gives attack_1.
		 */
		public static Anim getAttack(int index) {
			if (index >= 3) {
				return attack_3;
			} else if (index == 2) {
				return attack_2;
			}
			return attack_1;
		}
	}

	/**
	 * Filled once in the constructor and used to check that an id exists before it is handed to
	 * the controller.
	 */
	private ObjectMap<String, Animation> animMap = new ObjectMap<String, Animation>();
	private AnimationController animCtrl;
	/**
	 * loop and speed are kept from the last play call so that onEnd can replay the finished clip
	 * the same way.
	 */
	private boolean loop;
	private Anim defaultAnim;
	private float speed;
	/**
	 * Null after a raw id is played, which isIdle counts as idle.
	 */
	private Anim currAnim;

	private SpecAnimListener animListener = new SpecAnimListener();
	private final ObjectMap<String, IModelAction> actions = new ObjectMap<String, IModelAction>();

	public AnimatedModel(Model model) {
		super(model);

		defaultAnim = Anim.idle;
		loop = false;
		speed = 1.0f;

		for (Animation at : mi.animations) {
			animMap.put(at.id, at);
		}
		animCtrl = new AnimationController(mi);
		// Lets onEnd restart the clip that just ended, which the controller would otherwise
		// ignore.
		animCtrl.allowSameAnimation = true;
	}

	public boolean isIdle() {
		return Anim.idle.equals(currAnim) || Anim.idle_1.equals(currAnim) || currAnim == null;
	}

	public float getDuration(Anim anim) {
		return animMap.get(anim.name()).duration;
	}

	@Override
	public void setDefaultAnimation(Anim anim) {
		// An unknown clip falls back to idle, while null is kept and turns off the default
		// fallback.
		if (anim != null && !animMap.containsKey(anim.name())) {
			anim = Anim.idle;
		}
		defaultAnim = anim;
	}

	public void playAnyAnimation(float speed) {
		playAnyAnimation(speed, false);
	}

	/**
	 * Plays the instance's first animation whatever its id, and does nothing if there are none.
	 */
	public void playAnyAnimation(float speed, boolean loop) {
		if (mi.animations.size < 1)
			return;

		this.speed = speed;
		this.loop = loop;
		playAnimation(mi.animations.get(0).id, speed);
	}

	public void playRandomAnimation(Anim[] set, boolean loop) {
		this.loop = loop;
		// MathUtils.random is inclusive at both ends, so any index from 0 to length - 1 can be
		// picked.
		currAnim = set[MathUtils.random(0, set.length - 1)];
		playAnimation(currAnim.name());

	}

	public void playAnimation(Anim anim, boolean loop) {
		playAnimation(anim, 1.0f, loop);
	}

	public void playAnimation(Anim anim, float speed, boolean loop) {
		this.loop = loop;
		this.speed = speed;
		currAnim = anim;
		playAnimation(currAnim.name(), speed);
	}

	public void playAnimation(String id, float speed, boolean loop) {
		this.loop = loop;
		this.speed = speed;
		currAnim = null;
		playAnimation(id, speed);
	}

	@Override
	public void update(float delta) {
		super.update(delta);

		animCtrl.update(delta);
		updateActions(delta);

		AnimationDesc animDesc = animCtrl.current;
		if (animDesc != null) {
			// Fraction of the clip played; for example, time 0.6 with offset 0 on a 1.2 s clip
			// gives 0.5.
			onProgress((animDesc.time + animDesc.offset) / animDesc.duration);
		}
	}

	public void traceAnimations() {
		Array<Animation> anims = mi.animations;
		Trace.debug(this, "traceAnimations()", anims.size);
		for (Animation anim : anims) {
			Trace.debug(this, anim.id, anim.duration);
		}
	}

	public void addAction(IModelAction action) {
		// Shares its lock with updateActions so the map is never changed mid-iteration. An action
		// with an existing id replaces the stored one.
		synchronized (actions) {
			actions.put(action.getId(), action);
			action.start(this);
		}
	}

	public void removeAction(IModelAction action) {
		synchronized (actions) {
			actions.remove(action.getId());
		}
	}

	/**
	 * Hook for subclasses, called once per update while a clip is current.
	 */
	protected void onProgress(float progress) {
	}

	/**
	 * With loop off and a null default, nothing further is played.
	 */
	protected void onEnd(String id) {
		if (loop) {
			playAnimation(id, speed);
		} else if (defaultAnim != null) {
			playAnimation(defaultAnim, speed, false);
		}
	}

	private void playAnimation(final String id) {
		playAnimation(id, 1.0f);
	}

	private void playAnimation(final String id, float speed) {
		if (animMap.containsKey(id)) {
			// Plays once with a 0.5 s blend from the current clip; repeating is handled by onEnd,
			// not by the controller's loop count.
			animCtrl.animate(id, 1, speed, animListener, 0.5f);
		} else if (defaultAnim != null && animMap.containsKey(defaultAnim.name())) {
			animCtrl.animate(defaultAnim.name(), 1, speed, animListener, 0.5f);
		} else {
			// nothing playable: report the end on the next frame
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					onEnd(id);
				}
			});
		}
	}

	/**
	 * Completed actions are removed before the update pass, so an action that reports completion
	 * gets no further update.
	 */
	private void updateActions(float delta) {
		synchronized (actions) {
			for (Iterator<ObjectMap.Entry<String, IModelAction>> iter = actions.iterator(); iter.hasNext();) {
				ObjectMap.Entry<String, IModelAction> entry = iter.next();
				if (entry.value.isCompleted()) {
					iter.remove();
				}
			}
			for (Iterator<ObjectMap.Entry<String, IModelAction>> iter = actions.iterator(); iter.hasNext();) {
				ObjectMap.Entry<String, IModelAction> entry = iter.next();
				entry.value.update(this, delta);
			}
		}
	}

	/**
	 * Only end events matter, because each clip is started with a loop count of one.
	 */
	class SpecAnimListener implements AnimationListener {

		@Override
		public void onEnd(AnimationDesc animation) {
			AnimatedModel.this.onEnd(animation.animation.id);
		}

		@Override
		public void onLoop(AnimationDesc animation) {
		}

	}

}
