/*
 * Starts a store purchase for a publication's product.
 */
package com.quavaren.player.activities;

import android.content.DialogInterface;

import com.quavaren.player.billing.BillingService;

// "Buy" of the purchase offer: the store answers FrontEnd's PurchaseResultHandler.
final class BuyClickListener implements DialogInterface.OnClickListener {
	final FrontEnd owner;
	private final PublicationList.Publication publication;

	BuyClickListener(final FrontEnd o, final PublicationList.Publication p) {
		owner = o;
		publication = p;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Set before purchase is called, so the edition id is already in place whenever a result
		// reaches purchaseHandler.
		owner.purchasing = publication.editionId;
		BillingService.purchase(publication.productId, owner.purchaseHandler);
	}
}
