/*
 * Receiving-side binder base for location listener calls, built with no descriptor. Its handler h
 * returns false for every code but 1. For code 1 it unparcels a Location and then, while locked on
 * itself cast to p_2, throws instead of returning.
 */
package app.results;

import android.location.Location;
import android.os.Parcel;

public abstract class LocationListenerStub extends com.google.android.gms.internal.location.o_2 implements LocationListenerBinder {
    public static final int version = 0;

    protected LocationListenerStub() {
        super(null, 0);
    }

    @Override
    public final boolean h(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        Location location = (Location) com.google.android.gms.internal.location.y_2.a(data, Location.CREATOR);
        synchronized ((com.google.android.gms.internal.location.p_2) this) {
            throw null;
        }
    }
}
