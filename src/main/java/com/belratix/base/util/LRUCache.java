package com.belratix.base.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Image cache limited to maxSize bytes of bitmap data; the least recently used images are dropped
 * first.
 */
public class LRUCache extends LruCache<String, BitmapDrawable> {
	public LRUCache(int maxSize) {
		// maxSize is in bytes, the unit sizeOf returns.
		super(maxSize);
	}

	public void set(String key, BitmapDrawable image) {
		put(key, image);
	}

	public void clear() {
		evictAll();
	}

	@Override
	protected int sizeOf(String key, BitmapDrawable image) {
		Bitmap bitmap = image.getBitmap();
		// Row bytes times height counts row padding too; a drawable without a bitmap weighs 0 and
		// never causes eviction.
		return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
	}
}
