/*
 * Starts a purchase. CreateOrderRequest creates an order on the server for the current user, and
 * once the order id comes back PaymentActivity opens on it. The request reaches that activity
 * through the static PaymentActivity.requestHolder, and the order id through the intent extra
 * "order_id". The handler joins the shared EventManager only after the order exists; earlier
 * failures call it directly with code 3.
 */
package com.tellano.manager;

import android.app.Activity;
import android.content.Intent;

import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.PaymentEvent;
import com.tellano.event.handler.PaymentHandler;
import com.tellano.network.CreateOrderRequest;
import com.tellano.ui.payment.PaymentActivity;
import com.welrano.utils.PTDebug;

/**
 * Asks the account server for an order and opens the payment page for it.
 */
public class PaymentManager {
	private static final String TAG = "PaymentManager";

	/**
	 * What the game wants to buy.
	 */
	public static class PaymentRequest {
		private String productId;
		private String amount;

		public PaymentRequest(String productId, String amount) {
			this.productId = productId;
			this.amount = amount;
		}

		public String getProductId() {
			return productId;
		}

		public String getAmount() {
			return amount;
		}
	}

	/**
	 * Orders the product for the current user and opens PaymentActivity on that order; the handler
	 * hears how the payment ends. Without a logged-in user, or when the server refuses the order,
	 * the handler hears failure and no page opens.
	 */
	public void requestPayment(final Activity activity, final PaymentRequest request, final PaymentHandler handler) {
		User user = TellanoController.getInstance().getCurrentUser();
		if (user == null) {
			PTDebug.log_warning(TAG, "requestPayment: no user logged in");
			// The handler is called directly, not dispatched, because it is not registered yet;
			// code 3 takes its failure branch.
			handler.onEvent(new PaymentEvent(3, null, null));
			return;
		}
		new CreateOrderRequest(user.getUserId(), user.getToken(), request.getProductId(), request.getAmount()) {

			@Override
			protected void onCreateOrderSuccess(String orderId) {
				// The handler is added before the activity starts, so it is in place before the
				// payment page can report a result.
				TellanoController.getInstance().getEventManager().addEventListener(PaymentEvent.class, handler);
				// This is a single static slot: a second payment that succeeds before the activity
				// reads the slot replaces this request.
				PaymentActivity.requestHolder = request;
				Intent intent = new Intent(activity, PaymentActivity.class);
				intent.putExtra("order_id", orderId);
				activity.startActivity(intent);
			}

			@Override
			protected void onCreateOrderFailed(int code, String msg) {
				PTDebug.log_warning(TAG, "create order failed: " + code + " " + msg);
				handler.onEvent(new PaymentEvent(3, null, null));
			}
		}.connect();
	}
}
