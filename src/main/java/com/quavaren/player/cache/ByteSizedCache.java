/*
 * An LRU store whose budget counts bytes: sizeOf reports each entry's data length, so eviction
 * starts once the summed lengths exceed the budget.
 */
package com.quavaren.player.cache;

import android.util.LruCache;

// BitmapCache's store: an entry counts its bytes against the budget.
final class ByteSizedCache extends LruCache<String, BitmapCache.Entry> {

	ByteSizedCache(final int budget) { super(budget); }

	@Override
	protected final int sizeOf(final String path, final BitmapCache.Entry entry) {
		return entry.data.length;
	}
}
