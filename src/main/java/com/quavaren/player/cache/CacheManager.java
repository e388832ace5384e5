/*
 * Clears the bitmap memory cache, then marks every cached file as stale so it is checked with the
 * server again before use.
 */
package com.quavaren.player.cache;

import com.quavaren.player.download.DeviceMemory;

/**
 * Drops what is cached of content that has changed.
 */
public final class CacheManager {

	private CacheManager() {
	}

	// Empties the page files held in memory and makes every cached file be checked with the server
	// before its next use; offline the cached files are still used.
	public static void clearAll() {
		BitmapCache.evictAll();
		DeviceMemory.expireAll();
	}
}
