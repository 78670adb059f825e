/*
 * Keeps listeners per event class and delivers events to them synchronously. Adding and removing
 * lock the manager. Dispatch copies the list under the lock and then calls the listeners outside
 * it, so a listener can remove itself or add others while it runs.
 */
package com.tellano.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners per event type. dispatchEvent calls the listeners of the event's exact class, on the
 * calling thread, in the order they were added.
 */
public class EventManager {
	private final Map<Class<? extends Event>, List<EventListener>> listeners = new HashMap<Class<? extends Event>, List<EventListener>>();

	public synchronized void addEventListener(Class<? extends Event> eventType, EventListener listener) {
		List<EventListener> list = listeners.get(eventType);
		if (list == null) {
			list = new ArrayList<EventListener>();
			listeners.put(eventType, list);
		}
		// A listener already in the list (by equals) is not added again, so it hears each event
		// once.
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public synchronized void removeEventListener(Class<? extends Event> eventType, EventListener listener) {
		List<EventListener> list = listeners.get(eventType);
		if (list != null) {
			list.remove(listener);
		}
	}

	public void dispatchEvent(Event event) {
		List<EventListener> snapshot;
		synchronized (this) {
			// The lookup uses the event's exact runtime class, so a listener added for a
			// superclass such as Event hears no subclass events.
			List<EventListener> list = listeners.get(event.getClass());
			if (list == null) {
				return;
			}
			snapshot = new ArrayList<EventListener>(list);
		}
		for (EventListener listener : snapshot) {
			listener.onEvent(event);
		}
	}
}
