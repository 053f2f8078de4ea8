/*
 * Picasso target that puts a loaded bitmap into its ImageView. A failed load and the prepare step
 * both do nothing, so the view keeps what it showed before and gets no placeholder or error image.
 */
package com.fennotro.data;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class NotifListImageTarget implements com.squareup.picasso.Target {
    public final ImageView imageView;

    public NotifListImageTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public final void onBitmapFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {}

    @Override
    public final void onPrepareLoad(android.graphics.drawable.Drawable placeHolderDrawable) {}
}
