/*
 * Receiving-side binder base for device-orientation listener calls, built with no interface
 * descriptor; its transaction handler h never returns normally.
 */
package app.results;

import android.os.Parcel;

public class DeviceOrientationListenerStub extends com.google.android.gms.internal.location.o_2 implements DeviceOrientationListenerBinder {
    public static final int version = 0;

    protected DeviceOrientationListenerStub() {
        super(null, 0);
    }

    @Override
    public final boolean h(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }
}
