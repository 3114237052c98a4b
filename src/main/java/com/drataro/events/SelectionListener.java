/*
 * Passes data-free selection events, together with their target actor, to an abstract selected
 * callback.
 */
package com.drataro.events;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

public abstract class SelectionListener implements EventListener {
	public static class SelectionEvent extends Event {
	}

	public abstract void selected(SelectionEvent event, Actor selection);

	@Override
	public boolean handle(Event event) {
		if (event instanceof SelectionEvent)
			selected((SelectionEvent) event, event.getTarget());
		else
			return false;

		// Returns false whether or not the callback ran, so the event is never reported as
		// handled.
		return false;
	}
}
