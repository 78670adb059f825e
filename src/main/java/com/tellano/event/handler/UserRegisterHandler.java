/*
 * Turns every UserRegisterEvent into a success or failure call. Unlike the other handlers it never
 * removes itself, so it hears every registration that follows.
 */
package com.tellano.event.handler;

import com.tellano.entity.User;
import com.tellano.event.Event;
import com.tellano.event.EventListener;
import com.tellano.event.UserRegisterEvent;

/**
 * Turns every UserRegisterEvent into a call; it keeps listening.
 */
public abstract class UserRegisterHandler implements EventListener {

	@Override
	public void onEvent(Event event) {
		if (!(event instanceof UserRegisterEvent)) {
			return;
		}
		// Only code 0 is success; every other code, not just 1, calls onRegisterFailed.
		if (event.getCode() == 0) {
			onRegisterSuccess(((UserRegisterEvent) event).getUser());
		} else {
			onRegisterFailed();
		}
	}

	protected abstract void onRegisterSuccess(User user);

	protected abstract void onRegisterFailed();
}
