/*
 * Client-side binder wrapper that hands a remote IBinder to its superclass together with the
 * device-orientation listener interface descriptor.
 */
package app.results;

import android.os.IBinder;

public final class DeviceOrientationListenerProxy extends com.google.android.gms.internal.location.a_2 implements DeviceOrientationListenerBinder {
    public DeviceOrientationListenerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.IDeviceOrientationListener", 0);
    }
}
