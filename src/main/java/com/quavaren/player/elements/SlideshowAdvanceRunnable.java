/*
 * Selects the next item, wrapping from the last to the first (item 2 of 3 goes to 0), and reposts
 * itself. With fewer than two items it only reposts.
 */
package com.quavaren.player.elements;

// Shows the slideshow's next picture and posts itself again after the interval (PhotoElement.advance).
final class SlideshowAdvanceRunnable implements Runnable {
	final PhotoElement owner;

	SlideshowAdvanceRunnable(final PhotoElement o) { owner = o; }

	@Override
	public final void run() {
		if (owner.getCount() > 1)
			owner.setSelection((owner.getSelectedItemPosition() + 1) % owner.getCount());
		owner.postDelayed(this, owner.interval);
	}
}
