/*
 * Result of one payment. Code 0 carries the order id and the product id; the failure paths in
 * PaymentManager send code 3 with both null.
 */
package com.tellano.event;

/**
 * A payment's end: 0 success (with the order and product), 1 cancelled, 3 failed.
 */
public class PaymentEvent extends Event {
	private String orderId;
	private String productId;

	public PaymentEvent(int code, String orderId, String productId) {
		super(code);
		this.orderId = orderId;
		this.productId = productId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}
}
