/*
 * The loaders read it with getBitmapFromCache and fill it with addBitmapToCache. After close every
 * read misses and every add is ignored, while clearCache only empties it.
 */
package com.daldetor.adapters.efficientloader;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Images already decoded, kept in memory by their address (or local name) and dropped least
 * recently used first. It takes an eighth of the memory the app may use. The Activity is only read
 * for that size, not kept.
 */
public class MemoryLruCache {

	private LruCache<String, Bitmap> cache;

	public MemoryLruCache(Activity activity) {
		int memClassMb = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Example: a memory class of 64 MB gives 8 MB. The limit is in bytes because sizeOf counts
		// the bytes of each bitmap.
		int cacheSize = 1024 * 1024 * memClassMb / 8;
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public Bitmap getBitmapFromCache(String key) {
		if (key == null || cache == null) {
			return null;
		}
		return cache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		// A key that is already cached keeps its first bitmap; a second add is ignored.
		if (key != null && bitmap != null && cache != null && cache.get(key) == null) {
			cache.put(key, bitmap);
		}
	}

	public void clearCache() {
		if (cache != null) {
			cache.evictAll();
		}
	}

	public void close() {
		// Unlike clearCache, this leaves the object unusable from here on.
		cache = null;
	}
}
