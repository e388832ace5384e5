/*
 * Intercepts link loads in a GalleryElement: a URL starting with item: is parsed into an item
 * number and reported, and every other URL is left to the WebView.
 */
package com.quavaren.player.elements;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.quavaren.player.util.Common;

// A link "item:N" in the box opens gallery item N through the listener; other links load as usual (GalleryElement).
final class ItemLinkClient extends WebViewClient {
	final GalleryElement owner;
	// the page the element was made for (the constructor's)
	final int page;

	ItemLinkClient(final GalleryElement o, final int p) {
		owner = o;
		page = p;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// Returning false lets the WebView load the URL itself.
		if (url == null || !url.startsWith(GalleryElement.ITEM_LINK))
			return false;
		int item = Common.parseIntOrDefault(url.substring(GalleryElement.ITEM_LINK.length()), -1);
		if (owner.listener != null && item >= 0)
			owner.listener.onItemClick(owner, item, page);
		// An item: URL is always consumed, even when the number is below 0 or no listener is set,
		// so the WebView never navigates to it.
		return true;
	}
}
