/*
 * The frame arrives counted from 0, so 1 is added before tracking. The link is then built from the
 * base address and the swipe's video id, with the swipe's view id as the link id.
 */
package com.quavaren.player.activities;

import android.view.View;

import com.quavaren.player.elements.SwipeListener;

// A tap on a swipe element (an online video of the page): the frame shown is counted as a slide
// seen, and the video's page opens as a link.
final class SwipeClickListener implements SwipeListener {
	// the web page of an online video, by its id
	static final String YOUTUBE = "https://www.youtube.com/watch?v=";

	final Player owner;

	SwipeClickListener(final Player o) { owner = o; }

	@Override
	public final void onTap(final View swipe, final int page, final int frame) {
		owner.trackGallerySlide(swipe.getId(), frame + 1);
		// page counts from 1, and the swipe's tag holds its index in that page's swipes array.
		Player.callLinkAction(owner, swipe.getId(), YOUTUBE + Player.pageData.pages[page - 1].swipes[(Integer) swipe.getTag()].youtubeId);
	}
}
