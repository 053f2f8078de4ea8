/*
 * Memory cache for Volley's ImageLoader that keys decoded Bitmaps by URL and evicts least recently
 * used entries once their total byte size passes the limit.
 */
package com.fennotro.data;

import android.graphics.Bitmap;

public final class BitmapLruCache extends androidx.collection.LruCache<String, Bitmap> implements com.android.volley.toolbox.ImageLoader.ImageCache {
    @Override
    public final int sizeOf(String key, Bitmap value) {
        // Bytes per row times rows, so the limit counts bytes.
        return value.getRowBytes() * value.getHeight();
    }

    public BitmapLruCache() {
        // 64,000 KB, in the bytes that sizeOf counts.
        super(8 * 8000 * 1024);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
