// Stand-in for the app store's billing service. Every purchase is
// answered unpaid (a failed result, no purchase). Only a test's own call to answerNextPurchase
// makes the next purchase come back paid, with the test's Purchase; the app still has to verify
// it, and without the store's key it can't.
package com.quavaren.player.billing;

import android.os.Handler;
import android.os.Looper;

public final class BillingService {
	private static Purchase nextPurchase;

	private BillingService() { }

	// Test hook: the next purchase() answers paid with this purchase.
	public static synchronized void answerNextPurchase(final Purchase purchase) { nextPurchase = purchase; }

	// Buys productId; the answer reaches the listener on the main thread, as the store's does.
	public static void purchase(final String productId, final PurchaseListener listener) {
		final Purchase purchase;
		synchronized (BillingService.class) {
			purchase = nextPurchase;
			nextPurchase = null;
		}
		final PurchaseResult result = purchase != null ? new PurchaseResult(PurchaseResult.OK, "paid")
				: new PurchaseResult(PurchaseResult.UNPAID, productId + " unpaid");
		new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseFinished(result, purchase));
	}
}
