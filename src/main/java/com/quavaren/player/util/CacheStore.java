package com.quavaren.player.util;

/**
 * Player creates one in onCreate and keeps it in cacheStore; no code reads anything from it.
 */
public final class CacheStore {
}
