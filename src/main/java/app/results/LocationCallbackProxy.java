/*
 * Client-side binder wrapper that hands a remote IBinder to its superclass together with the
 * location callback interface descriptor.
 */
package app.results;

import android.os.IBinder;

public final class LocationCallbackProxy extends com.google.android.gms.internal.location.a_2 implements LocationCallbackBinder {
    public LocationCallbackProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.ILocationCallback", 0);
    }
}
