/*
 * Downloads the thumbnails of every photo gallery on a page and then flags the page as activated.
 * When run as a thread, it also increments pageDownloadCounts[slot] under that array's lock, but
 * only if the page is still visible in the slot. activate is static so that
 * PhotoGalleryActivationChecker can call it directly.
 */
package com.quavaren.player.activities;

import com.quavaren.player.download.DeviceMemory;
import com.quavaren.player.elements.GalleryView;
import com.quavaren.player.model.Edition;
import com.quavaren.player.model.PhotoGalleryItem;

/**
 * Thread "***activatePhotoGalleries": activates the photo galleries of a page on screen (their
 * thumbnails in the cache), then counts the step for the slot.
 */
final class PhotoGalleriesActivator implements Runnable {
	private final Player player;
	private final int slot;
	private final int page;

	PhotoGalleriesActivator(Player player, int slot, int page) {
		this.player = player;
		this.slot = slot;
		this.page = page;
	}

	@Override
	public void run() {
		// Nothing is counted when the activation stopped, was out of range, or the page left the
		// slot.
		if (activate(player, page) && Player.isPageVisible(slot, page)) {
			// Locks the array because PictureLoadCounter threads increment the same counts.
			synchronized (player.pageDownloadCounts) {
				player.pageDownloadCounts[slot]++;
			}
		}
	}

	// Fetches the gallery thumbnails of the (1-based) page and marks its galleries activated; false when stopped.
	static boolean activate(Player player, int page) {
		// Pages are 1-based: page 1 is index 0.
		int index = page - 1;
		// the edition is dropped when Player is destroyed while this runs
		final Edition edition = Player.pageData;
		// A missing edition or an out-of-range page returns false and leaves the flag unset.
		if (edition == null || index < 0 || index >= edition.pages.length)
			return false;
		if (edition.pages[index].photoGalleries != null) {
			for (int item = 0; item < edition.pages[index].photoGalleries.length; item++) {
				// Null items, galleries or entry arrays are skipped, and the page is still
				// flagged.
				if (edition.pages[index].photoGalleries[item] == null || edition.pages[index].photoGalleries[item].gallery == null
						|| edition.pages[index].photoGalleries[item].gallery.entries == null)
					continue;
				for (int image = 0; image < edition.pages[index].photoGalleries[item].gallery.entries.length; image++) {
					// Checked before each image, so a destroy or abort stops partway through a
					// gallery and the page stays unactivated.
					if (Player.destroyed || player.abortRequested)
						return false;
					DeviceMemory.downloadGalleryImage(edition.pages[index].photoGalleries[item].gallery.entries[image].thumb,
							Player.catalogueId, edition.pages[index].photoGalleries[item].id, image, 2, player.galleryImagesChecked[index], null);
				}
			}
		}
		// Also set on a page without galleries, so later checks skip it.
		edition.pages[index].photoGalleriesActivated = true;
		return true;
	}

	// Gives a mounted photo or picture element its pictures (from the cache once there), off the UI thread.
	static void loadPictures(final Player player, final GalleryView element, final PhotoGalleryItem item) {
		Thread thread = new Thread(new GalleryPicturesRunnable(element, item), "***loadGalleryPictures");
		// Lowest priority, so loading pictures does not compete with the UI thread.
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
}
