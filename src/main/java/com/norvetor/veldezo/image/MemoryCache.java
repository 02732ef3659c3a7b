package com.norvetor.veldezo.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by URL, keeping at most the given count (least recently used dropped first).
 */
final class MemoryCache {
	private final LruCache<String, Bitmap> cache;

	MemoryCache(int count) {
		// sizeOf is not overridden, so the limit counts entries: 20 means 20 bitmaps whatever
		// their size.
		cache = new LruCache<String, Bitmap>(count);
	}

	Object get(String url) {
		return cache.get(url);
	}

	void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	void clear() {
		cache.evictAll();
	}
}
