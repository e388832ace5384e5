// Part of the stand-in for the app store's billing service (see BillingService): the listener
// that the store answers a purchase to.
package com.quavaren.player.billing;

public interface PurchaseListener {
	void onPurchaseFinished(PurchaseResult result, Purchase purchase);
}
