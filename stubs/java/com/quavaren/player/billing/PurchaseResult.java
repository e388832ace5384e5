// Part of the stand-in for the app store's billing service (see BillingService): how a purchase
// ended.
package com.quavaren.player.billing;

public final class PurchaseResult {
	public static final int OK = 0;
	public static final int UNPAID = 1;

	private final int code;
	private final String message;

	public PurchaseResult(final int code, final String message) {
		this.code = code;
		this.message = message;
	}

	public boolean isFailure() { return code != OK; }

	@Override
	public String toString() { return "PurchaseResult(" + code + ": " + message + ")"; }
}
