/*
 * Builds a request to "order/create" for a user's product and amount. A reply's "order_id" goes to
 * onCreateOrderSuccess, and an error code and message go to onCreateOrderFailed; PaymentManager
 * supplies both callbacks.
 */
package com.tellano.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a new (unpaid) order of a product for the user userId/token.
 */
public abstract class CreateOrderRequest extends TellanoRequest {

	public CreateOrderRequest(String userId, String token, String productId, String amount) {
		super("order/create");
		addParam("user_id", userId);
		addParam("token", token);
		addParam("product_id", productId);
		addParam("amount", amount);
	}

	@Override
	protected void onResult(JSONObject data) throws JSONException {
		// getString throws JSONException when "order_id" is missing, so onCreateOrderSuccess is
		// not called in that case.
		onCreateOrderSuccess(data.getString("order_id"));
	}

	@Override
	protected void onError(int code, String message) {
		onCreateOrderFailed(code, message);
	}

	protected abstract void onCreateOrderSuccess(String orderId);

	protected abstract void onCreateOrderFailed(int code, String msg);
}
