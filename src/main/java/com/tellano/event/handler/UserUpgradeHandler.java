/*
 * Turns the UserUpgradeEvent of one guest upgrade flow into a success, cancel or failure call. The
 * handler removes itself first, so it hears only the upgrade that UserManager.requestUpgrade
 * started.
 */
package com.tellano.event.handler;

import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.Event;
import com.tellano.event.EventListener;
import com.tellano.event.UserUpgradeEvent;

/**
 * Turns the UserUpgradeEvent of one upgrade flow into a call, then stops listening.
 */
public abstract class UserUpgradeHandler implements EventListener {

	@Override
	public void onEvent(Event event) {
		if (!(event instanceof UserUpgradeEvent)) {
			return;
		}
		TellanoController.getInstance().getEventManager().removeEventListener(UserUpgradeEvent.class, this);
		switch (event.getCode()) {
			case 0:
				onUpgradeSuccess(((UserUpgradeEvent) event).getUser());
				break;
			case 2:
				onUserCancel();
				break;
			// Code 1 and any other code besides 0 and 2 count as failure.
			default:
				onUpgradeFailed();
				break;
		}
	}

	protected abstract void onUpgradeSuccess(User user);

	protected abstract void onUpgradeFailed();

	protected abstract void onUserCancel();
}
