/*
 * Fills the notification detail screen's image view once Picasso has loaded a bitmap. Picasso
 * calls back into the activity's public imageView field; failure and the placeholder stage are not
 * handled.
 */
package com.fennotro;

import android.graphics.Bitmap;

import com.squareup.picasso.Target;

public final class ImageLoadCallback implements Target {
    public final NotificationDetailsActivity activity;

    public ImageLoadCallback(NotificationDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
        // Runs on the main thread, so the view can be set directly.
        activity.imageView.setImageBitmap(bitmap);
    }

    @Override
    public final void onBitmapFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
    }

    @Override
    public final void onPrepareLoad(android.graphics.drawable.Drawable placeHolderDrawable) {
    }
}
