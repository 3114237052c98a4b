/*
 * Passes index-carrying scene2d events, together with their target actor, to an abstract selected
 * callback.
 */
package com.drataro.events;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

public abstract class IndexListener implements EventListener {
	public static class IndexEvent extends Event {
		public int index;
	}

	public abstract void selected(IndexEvent event, Actor selection);

	@Override
	public boolean handle(Event event) {
		if (event instanceof IndexEvent)
			selected((IndexEvent) event, event.getTarget());
		else
			return false;

		// Returns false in both branches, so this listener never reports an event as handled.
		return false;
	}
}
