/*
 * Callback that EventManager calls with each dispatched event whose exact class the listener was
 * added for.
 */
package com.tellano.event;

/**
 * Hears the events of the types it was added for.
 */
public interface EventListener {

	void onEvent(Event event);
}
