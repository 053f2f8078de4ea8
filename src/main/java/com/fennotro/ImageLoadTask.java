/*
 * Runnable that starts a Picasso load of one URL into the given target, so that the load can be
 * posted to a Handler.
 */
package com.fennotro;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public final class ImageLoadTask implements Runnable {
    public final String imageUrl;
    public final Target callback;

    public ImageLoadTask(String imageUrl, ImageLoadCallback callback) {
        this.imageUrl = imageUrl;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Picasso.get() returns the shared singleton; into() starts an async load and returns at
        // once.
        Picasso.get().load(imageUrl).into(callback);
    }
}
