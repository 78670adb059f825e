/*
 * Turns the PaymentEvent of one payment into a success, cancel or failure call for the game. The
 * handler removes itself from the shared EventManager before it branches, so each registration
 * hears a single payment; PaymentManager registers it only once the order exists.
 */
package com.tellano.event.handler;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.Event;
import com.tellano.event.EventListener;
import com.tellano.event.PaymentEvent;

/**
 * Turns the PaymentEvent of one payment into a call, then stops listening.
 */
public abstract class PaymentHandler implements EventListener {

	@Override
	public void onEvent(Event event) {
		if (!(event instanceof PaymentEvent)) {
			return;
		}
		// Because the handler removes itself, reusing it for another payment needs a fresh
		// registration. Removing it during a dispatch works because dispatch iterates over a copy
		// of the list.
		TellanoController.getInstance().getEventManager().removeEventListener(PaymentEvent.class, this);
		PaymentEvent paymentEvent = (PaymentEvent) event;
		switch (event.getCode()) {
			case 0:
				onPaymentSuccess(paymentEvent.getOrderId(), paymentEvent.getProductId());
				break;
			case 1:
				onPaymentCancel();
				break;
			// Any code other than 0 and 1, such as the 3 that PaymentManager sends, calls
			// onPaymentFailed.
			default:
				onPaymentFailed();
				break;
		}
	}

	protected abstract void onPaymentSuccess(String orderId, String productId);

	protected abstract void onPaymentFailed();

	protected abstract void onPaymentCancel();
}
