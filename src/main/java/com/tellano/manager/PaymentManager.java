package com.tellano.manager;

/**
 * Asks the account server for an order and opens the payment page for it.
 */
public class PaymentManager {

	/**
	 * What the game wants to buy.
	 */
	public static class PaymentRequest {
		private String productId;

		public PaymentRequest(String productId) {
			this.productId = productId;
		}

		public String getProductId() {
			return productId;
		}
	}
}
