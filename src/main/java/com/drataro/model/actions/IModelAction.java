package com.drataro.model.actions;

import com.drataro.model.AnimatedModel;

/**
 * A timed action run on an AnimatedModel, kept by the model under its id until it completes.
 */
public interface IModelAction
{
	/** The key the model keeps the action under; a second action with the same id replaces it. */
	String getId();
	
	/** Called once when the action is added to the model. */
	void start(AnimatedModel model);
	
	/** Called on each model update while the action is not completed. */
	void update(AnimatedModel model, float delta);
	
	boolean isCompleted();
}
