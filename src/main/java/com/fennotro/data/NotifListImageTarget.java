package com.fennotro.data;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows the received bitmap in the given ImageView; the remaining two callbacks stay empty.
 */
public final class NotifListImageTarget implements com.squareup.picasso.x_2 {
    public final ImageView imageView;

    public NotifListImageTarget(ImageView imageView) {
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
