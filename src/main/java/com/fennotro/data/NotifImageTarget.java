package com.fennotro.data;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts the received bitmap into the given ImageView; the other two callbacks do nothing.
 */
public final class NotifImageTarget implements com.squareup.picasso.x_2 {
    public final ImageView imageView;

    public NotifImageTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void b(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public final void a() {}

    @Override
    public final void c() {}
}
