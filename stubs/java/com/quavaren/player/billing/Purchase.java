// Part of the stand-in for the app store's billing service (see BillingService): one purchase
// as the store reports it.
package com.quavaren.player.billing;

public final class Purchase {
	private final String productId;
	private final String token;
	private final String orderId;

	public Purchase(final String productId, final String token, final String orderId) {
		this.productId = productId;
		this.token = token;
		this.orderId = orderId;
	}

	public String getProductId() { return productId; }

	public String getToken() { return token; }

	public String getOrderId() { return orderId; }

	@Override
	public String toString() { return "Purchase(" + productId + ", order " + orderId + ")"; }
}
