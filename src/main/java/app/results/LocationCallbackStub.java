/*
 * Receiving-side binder for location callbacks. Its handler h unparcels a LocationResult for code
 * 1 or a LocationAvailability for code 2. It wraps that value in a new k_2 or l_2 object. It then
 * builds a k0_2 task from the listener holder in the transport's field c and runs it through
 * execute on the holder's field a.
 */
package app.results;

import android.os.Parcel;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import k5.i_2;
import k5.k0_2;

public abstract class LocationCallbackStub extends com.google.android.gms.internal.location.o_2 implements LocationCallbackBinder {
    public static final int version = 0;

    public LocationCallbackStub() {
        super("com.google.android.gms.location.ILocationCallback", 0);
    }

    @Override
    public final boolean h(int code, Parcel data, Parcel reply, int flags) {
        // Any code other than 1 or 2 returns false; both handled codes return true.
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            LocationAvailability locationAvailability = (LocationAvailability) com.google.android.gms.internal.location.y_2.a(data, LocationAvailability.CREATOR);
            // This cast needs the runtime object to be an m_2; any other subclass fails here with
            // ClassCastException.
            com.google.android.gms.internal.location.m_2 transport = (com.google.android.gms.internal.location.m_2) this;
            com.google.android.gms.internal.location.l_2 availabilityNotifier = new com.google.android.gms.internal.location.l_2(locationAvailability);
            i_2 listenerHolder = transport.c;
            k0_2 task = new k0_2(listenerHolder, 0, availabilityNotifier);
            listenerHolder.a.execute(task);
        } else {
            LocationResult locationResult = (LocationResult) com.google.android.gms.internal.location.y_2.a(data, LocationResult.CREATOR);
            com.google.android.gms.internal.location.m_2 transport = (com.google.android.gms.internal.location.m_2) this;
            com.google.android.gms.internal.location.k_2 resultNotifier = new com.google.android.gms.internal.location.k_2(locationResult);
            i_2 listenerHolder = transport.c;
            k0_2 task = new k0_2(listenerHolder, 0, resultNotifier);
            listenerHolder.a.execute(task);
        }
        return true;
    }
}
