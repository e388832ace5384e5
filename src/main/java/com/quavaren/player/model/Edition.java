/*
 * A parsed edition held as arrays of element records per page, sized at construction and filled by
 * the parser through the init and add methods. It also tracks image content keys: each edition
 * collects its own, and isModified compares them with a map shared by every Edition in the
 * process, updating that map as it goes. Page lookups take 1-based numbers and return -1 when
 * nothing matches.
 */
package com.quavaren.player.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The parsed edition: one record per page, pages[i] belongs to page i + 1. */
public class Edition {
	// Content keys of the images of editions parsed earlier in this process, by image id.
	private static final Map<Integer, String> knownImageKeys = new HashMap<>();

	public final Page[] pages;
	/**
	 * This edition's keys. A later addImageKey for the same id replaces the earlier key.
	 */
	private final Map<Integer, String> imageKeys = new HashMap<>();

	public Edition(int pageCount) {
		pages = new Page[pageCount];
		for (int i = 0; i < pageCount; i++) {
			// Every page starts with empty arrays, so pages without elements still answer lookups.
			pages[i] = new Page();
		}
	}

	// Records the content key ("c=" of the image URL) of an image.
	public void addImageKey(String key, int imageId) {
		imageKeys.put(imageId, key);
	}

	// True when an image now has another content key than in an edition parsed before; the new keys become the known ones.
	public boolean isModified() {
		boolean modified = false;
		// Locked because the map is static and shared by every Edition in the process.
		synchronized (knownImageKeys) {
			for (Map.Entry<Integer, String> key : imageKeys.entrySet()) {
				// put returns the previous key and stores the new one in a single step. An id seen
				// for the first time counts as unmodified. After keys A then B for one id, the
				// first check reports true and a repeated check finds B and reports false.
				String old = knownImageKeys.put(key.getKey(), key.getValue());
				if (old != null && !old.equals(key.getValue())) {
					modified = true;
				}
			}
		}
		return modified;
	}

	// Index of the first video of the (1-based) page, -1 if it has none.
	public int videoIndexOf(int page) {
		// A page of 0, or one beyond the page count, gives -1 instead of an index error.
		return page < 1 || page > pages.length ? -1 : firstIndex(pages[page - 1].videos);
	}

	// Index of the first audio of the (1-based) page, -1 if it has none.
	public int audioIndexOf(int page) {
		return page < 1 || page > pages.length ? -1 : firstIndex(pages[page - 1].audios);
	}

	private static int firstIndex(Object[] items) {
		// Slots the parser left null are skipped.
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				return i;
			}
		}
		return -1;
	}

	/** The elements of one page. modules lists them in XML order; a module's index points into the array of its type (see the comments). */
	public static class Page {
		public PhotoGalleryItem[] photoGalleries = new PhotoGalleryItem[0]; // module types 1 and 6
		public PageElement[] images = new PageElement[0]; // 2
		public VideoItem[] videos = new VideoItem[0]; // 3
		public YoutubeItem[] swipes = new YoutubeItem[0]; // 4
		public AudioItem[] audios = new AudioItem[0]; // 5
		public TextBoxItem[] textBoxes = new TextBoxItem[0]; // 7
		public ModuleRef[] modules = new ModuleRef[0];
		public Link[] links = new Link[0];
		public Variant[] variants;
		public boolean hasPreload;
		public int animatedCount;
		public boolean photoGalleriesActivated;
		public boolean swipeGalleriesActivated;
		/**
		 * Runs parallel to images by position; see addImageId.
		 */
		private final List<Integer> imageIds = new ArrayList<>();

		public void initPhotoGalleries(int count) {
			// Each init method replaces its array with count null slots, dropping any earlier
			// contents.
			photoGalleries = new PhotoGalleryItem[count];
		}

		public void initImages(int count) {
			images = new PageElement[count];
		}

		public void initVideos(int count) {
			videos = new VideoItem[count];
		}

		public void initYoutubeVideos(int count) {
			swipes = new YoutubeItem[count];
		}

		public void initAudios(int count) {
			audios = new AudioItem[count];
		}

		public void initTextBoxes(int count) {
			textBoxes = new TextBoxItem[count];
		}

		public void initModules(int count) {
			modules = new ModuleRef[count];
		}

		// Called in image order, so the position of an id is its index in images.
		public void addImageId(int id) {
			imageIds.add(id);
		}

		// Index in images of the image with this id, -1 if the page has none.
		public int indexOfImage(int id) {
			// indexOf returns the first match, so a duplicate id yields the earlier image.
			return imageIds.indexOf(id);
		}

		public boolean isEmpty() {
			// A page is empty when it has no modules, even if other arrays have entries.
			return modules.length == 0;
		}

		// An image is visible unless a show animation brings it in later.
		public boolean isItemVisible(int index) {
			// An index beyond images, or a null slot, counts as not visible.
			return index < images.length && images[index] != null
					&& (images[index].animShow == null || images[index].animShow.isEmpty());
		}

		public boolean hasAudioFile(int index) {
			return index < audios.length && audios[index] != null
					&& audios[index].url != null && !audios[index].url.isEmpty();
		}

		// Ready once every image marked for preloading has been requested.
		public boolean isReady() {
			for (PageElement image : images) {
				// A page with no preload images, or whose preload images have all been requested,
				// is ready.
				if (image != null && image.preload && !image.requested) {
					return false;
				}
			}
			return true;
		}

		// Photo galleries shown as pictures (module type 6); the others are shown as photo elements.
		public int getPictureCount() {
			int count = 0;
			for (PhotoGalleryItem item : photoGalleries) {
				if (item != null && item.gallery != null && item.gallery.alternate) {
					count++;
				}
			}
			return count;
		}

		public boolean isPhotoGalleriesActivated() {
			return photoGalleriesActivated;
		}

		public boolean isSwipeGalleriesActivated() {
			return swipeGalleriesActivated;
		}
	}

	/** A link of a page to an element whose content is fetched with the page. */
	public static class Link {
		public boolean enabled;
		public int target;
		public int mode;
	}

	/** Size of the page image in one resolution. */
	public static class Variant {
		public int width;
		public int height;
	}
}
