/*
 * Walks from the current page to the end of its spread, capped at totalPages. It stops as soon as
 * the current page changes and activates only pages not yet flagged.
 */
package com.quavaren.player.activities;

/**
 * Thread "***checkPhotoGalleryActivation": activates the photo galleries of the pages on display
 * that are not activated yet (their mount skipped them).
 */
final class PhotoGalleryActivationChecker implements Runnable {
	private final Player player;

	PhotoGalleryActivationChecker(Player player) {
		this.player = player;
	}

	@Override
	public void run() {
		int first = Player.currentPage;
		int last = player.getSpreadEnd(first);
		for (int page = first; page <= last && page <= player.totalPages && first == Player.currentPage; page++) {
			// pageData is read again for each page, and null skips the page.
			if (Player.pageData != null && !Player.pageData.pages[page - 1].isPhotoGalleriesActivated())
				PhotoGalleriesActivator.activate(player, page);
		}
	}
}
