/*
 * Drives a pet's 3D model in battle: the constructor applies the pet type's initial rotation and
 * scale and attaches an AnimationController, and setAnimation plays one clip at a time, with an
 * end listener that chains the next clip. updateAnimation advances the controller and the
 * PetComplexAction by the same delta multiplied by the pet's speed attribute, so speed also sets
 * animation tempo. blockAnimSwitching freezes the current clip until that clip ends.
 */
package com.belreno.game.mvc.vo.pet;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.belreno.game.gui.widgets.battle.BattleModel;

public class PetModel extends BattleModel
{
	public final PetComplexAction complexAnimation;

	private PetInstance petInstance;
	private AnimationController animationController;

	private String currAnimId = null;
	private boolean animSwitchingBlocked = false;

	public PetModel(PetInstance instance, Model model)
	{
		super(model, true, false);

		this.petInstance = instance;

		rotationOffset = instance.getType().initVerticalRotation;
		scaleTo(instance.getType().initScale);

		animationController = new AnimationController(this);
		// Needed because looping replays the same id from the end listener.
		animationController.allowSameAnimation = true;

		complexAnimation = new PetComplexAction(this);
	}

	public String getCurrAnimId()
	{
		return currAnimId;
	}

	public void setPaused(boolean isPaused)
	{
		animationController.paused = isPaused;
	}

	public void blockAnimSwitching(boolean isBlocked)
	{
		animSwitchingBlocked = isBlocked;
	}

	public void setAnimation(final String animId, final boolean loop, final String animOnComplete)
	{
		if (currAnimId == animId) return;
		if (animSwitchingBlocked) return;
		if (getAnimation(animId) == null) return;

		currAnimId = animId;
		// Plays the clip once at speed 1 with a 0.5 second blend; looping comes from the listener
		// replaying it, not from the loop count.
		animationController.animate(animId, 1, 1, new AnimationController.AnimationListener()
		{
			@Override
			public void onEnd(AnimationController.AnimationDesc animation)
			{
				String animIdCpy = currAnimId;
				// Cleared before setAnimation is called again so the same-id check lets the clip
				// restart; ending a clip also lifts any switching block.
				currAnimId = null;
				animSwitchingBlocked = false;

				if (animOnComplete != null)
					setAnimation(animOnComplete, true, null);

				else if (loop)
					setAnimation(animIdCpy, true, null);
			}

			@Override
			public void onLoop(AnimationController.AnimationDesc animation)
			{
			}

		}, 0.5f);
	}

	@Override
	protected void updateAnimation(float delta)
	{
		animationController.update(delta * petInstance.getAttributes().speed);
		complexAnimation.update(delta * petInstance.getAttributes().speed);
	}
}
