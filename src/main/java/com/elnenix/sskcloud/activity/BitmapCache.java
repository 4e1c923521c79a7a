package com.elnenix.sskcloud.activity;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app's in-memory bitmap cache; AirCloudApp empties it when memory runs low.
 */
public class BitmapCache {
	private static BitmapCache instance;
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public void clear() {
		cache.evictAll();
	}
}
