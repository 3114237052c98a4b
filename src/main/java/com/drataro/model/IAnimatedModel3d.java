/*
 * Adds clip selection and playback by enum constant or raw id.
 */
package com.drataro.model;

public interface IAnimatedModel3d extends IModel3d {

	void setDefaultAnimation(AnimatedModel.Anim anim);

	void playAnimation(AnimatedModel.Anim anim, float speed, boolean loop);

	void playAnimation(String id, float speed, boolean loop);

}
