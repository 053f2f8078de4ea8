package com.fennotro.data;

import android.graphics.Bitmap;

public final class BitmapLruCache extends p.f_2 implements com.android.volley.toolbox.c_2.b_2 {
    @Override
    public final int e(Object key, Object value) {
        String cacheKey = (String) key;
        Bitmap bitmap = (Bitmap) value;
        // An entry's size is row bytes times height, so a 100x100 ARGB_8888 bitmap counts as 400 ×
        // 100 = 40,000.
        int bytes = bitmap.getRowBytes() * bitmap.getHeight();
        return bytes;
    }

    public BitmapLruCache() {
        super(8 * 8000);
    }
}
