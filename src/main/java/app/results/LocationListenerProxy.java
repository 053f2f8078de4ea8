/*
 * Client-side binder wrapper that hands a remote IBinder to its superclass together with the
 * location listener interface descriptor.
 */
package app.results;

import android.os.IBinder;

public final class LocationListenerProxy extends com.google.android.gms.internal.location.a_2 implements LocationListenerBinder {
    public LocationListenerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.ILocationListener", 0);
    }
}
