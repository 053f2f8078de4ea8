/*
 * Runnable that asks Picasso, when run, to load the given URL into the stored NotifImageTarget.
 * NotificationAdapter posts it to the main thread.
 */
package com.fennotro.data;

import com.squareup.picasso.Picasso;

public final class NotifImageLoader implements Runnable {
    public final String url;
    public final com.squareup.picasso.Target target;

    public NotifImageLoader(String url, NotifImageTarget target) {
        this.url = url;
        this.target = target;
    }

    @Override
    public final void run() {
        Picasso.get().load(url).into(target);
    }
}
