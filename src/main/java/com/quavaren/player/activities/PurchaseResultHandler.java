/*
 * Handles the billing result for a publication purchase. Failed results, and purchases rejected by
 * FrontEnd.verifyPurchase, are only logged and change nothing. On success, the product id is
 * mapped to its publication, whose state, token and order id are stored before
 * FrontEnd.purchaseCompleted is called.
 */
package com.quavaren.player.activities;

import android.util.Log;

import com.quavaren.player.billing.Purchase;
import com.quavaren.player.billing.PurchaseResult;

final class PurchaseResultHandler implements com.quavaren.player.billing.PurchaseListener {
	final FrontEnd owner;

	PurchaseResultHandler(final FrontEnd o) { owner = o; }
	
	@Override
	public final void onPurchaseFinished(final PurchaseResult result, final Purchase purchase) {
		Log.d("eDitionPlayer.Player", "purchasePublication: Purchase finished: " + result + ", purchase: " + purchase);

		if (result.isFailure()) {
			Log.d("eDitionPlayer.Player", "purchasePublication: Error purchasing: " + result);
			return;
		}

		if (!FrontEnd.verifyPurchase(purchase)) {
			Log.d("eDitionPlayer.Player", "purchasePublication: Error purchasing. Authenticity verification failed.");
			return;
		}

		final String productId = purchase.getProductId();
		final int ix = owner.publicationList.productIndex(productId);
		// Two-step lookup: product id to product index, then product index to the slot in the
		// publications array that is updated below.
		final int publicationIndex = owner.publicationList.publicationOfProduct(ix);

		// Mark the publication as purchased
		owner.publicationList.publications[publicationIndex].purchaseState = 100;
		owner.publicationList.publications[publicationIndex].purchaseToken = purchase.getToken();
		owner.publicationList.publications[publicationIndex].orderId = purchase.getOrderId();
		
		// Called only after state, token and order id are all set, so it sees the publication as
		// purchased.
		owner.purchaseCompleted();

		Log.d("eDitionPlayer.Player", "purchasePublication: Purchase successful.");
	}
}
