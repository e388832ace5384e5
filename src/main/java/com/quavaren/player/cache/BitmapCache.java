/*
 * Every instance shares one static LruCache, created by the first constructor under the class
 * lock. open returns a new stream over the stored bytes and reloads them when the file's time or
 * size changed. evictAll empties the store for every instance. The stored arrays are shared, and
 * each caller gets only its own stream position.
 */
package com.quavaren.player.cache;

import android.util.LruCache;

import com.quavaren.player.download.DeviceMemory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Keeps the bytes of recently opened page files in memory, so decoding a page again reads no
 * file. All instances share one store, sized from the heap.
 */
public final class BitmapCache {

	private static LruCache<String, Entry> store;

	static final class Entry {
		final byte[] data;
		final long modified;

		Entry(byte[] data, long modified) {
			this.data = data;
			this.modified = modified;
		}
	}

	public BitmapCache() {
		synchronized (BitmapCache.class) {
			if (store == null) {
				// The budget is an eighth of the maximum heap, or a sixteenth when memory is
				// extremely low, capped at Integer.MAX_VALUE. A 256 MB maximum heap gives 32 MB,
				// or 16 MB.
				int budget = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / (DeviceMemory.extremelyLowMemory ? 16 : 8));
				store = new ByteSizedCache(budget);
			}
		}
	}

	/**
	 * A stream over the file's bytes as stored, read again when the file changed on disk. Returns
	 * null when the file cannot be read (BitmapFactory.decodeStream then gives null).
	 */
	public InputStream open(String path) {
		File file = new File(path);
		long modified = file.lastModified();
		Entry entry = store.get(path);
		// Time and length are both compared, so a file rewritten with the same timestamp but a new
		// size is still read again.
		if (entry == null || entry.modified != modified || entry.data.length != file.length()) {
			try {
				byte[] data = new byte[(int) file.length()];
				// A missing file makes this open throw, which returns null below.
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				try {
					in.readFully(data);
				} finally {
					in.close();
				}
				entry = new Entry(data, modified);
				store.put(path, entry);
			} catch (Exception e) {
				// A failed read also removes any old entry, so stale bytes are never served later.
				store.remove(path);
				return null;
			}
		}
		return new ByteArrayInputStream(entry.data);
	}

	static void evictAll() {
		synchronized (BitmapCache.class) {
			if (store != null)
				store.evictAll();
		}
	}
}
