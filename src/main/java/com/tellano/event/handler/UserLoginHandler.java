/*
 * Turns the UserLoginEvent of one login flow into a success, cancel or failure call. The handler
 * removes itself first, so it hears only the login that UserManager.requestLogin started.
 */
package com.tellano.event.handler;

import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.Event;
import com.tellano.event.EventListener;
import com.tellano.event.UserLoginEvent;

/**
 * Turns the UserLoginEvent of one login flow into a call, then stops listening.
 */
public abstract class UserLoginHandler implements EventListener {

	@Override
	public void onEvent(Event event) {
		if (!(event instanceof UserLoginEvent)) {
			return;
		}
		TellanoController.getInstance().getEventManager().removeEventListener(UserLoginEvent.class, this);
		switch (event.getCode()) {
			case 0:
				onLoginSuccess(((UserLoginEvent) event).getUser());
				break;
			case 2:
				onUserCancel();
				break;
			// Code 1 and any other code besides 0 and 2 count as failure.
			default:
				onLoginFailed();
				break;
		}
	}

	protected abstract void onLoginSuccess(User user);

	protected abstract void onLoginFailed();

	protected abstract void onUserCancel();
}
