/*
 * Rebuilds a LocationRequest from a safe-parcel. It takes an end offset from o, reads tagged
 * fields while the parcel position is below it, calls g, and passes all nine values to the
 * constructor. Field ids 1 to 9 fill these in order: priority, interval, fastest interval, the
 * explicit-fastest flag, expiration time, max updates, min displacement, max wait time and the
 * wait-for-accurate flag. Any other id goes to n. Fields may arrive in any order, and a missing
 * field keeps the default set before the loop.
 */
package app.results;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationRequest;

public final class LocationRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.o(parcel);
        // Defaults for absent fields: expiration time and max updates start at their type's
        // maximum, while max wait time, displacement and both flags start at zero or false.
        int priority = 102;
        long interval = 3600000;
        long fastestInterval = 600000;
        long expirationTime = Long.MAX_VALUE;
        int maxUpdates = Integer.MAX_VALUE;
        long maxWaitTime = 0;
        float minDisplacement = 0.0f;
        boolean explicitFastestInterval = false;
        boolean waitForAccurateLocation = false;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Casting the header to char keeps its low 16 bits, the field id; ids 8 and 9 appear
            // here as the char literals '\b' and '\t'.
            switch ((char) readInt) {
                case 1:
                    priority = SafeParcelReader.j(parcel, readInt);
                    break;
                case 2:
                    interval = SafeParcelReader.k(parcel, readInt);
                    break;
                case 3:
                    fastestInterval = SafeParcelReader.k(parcel, readInt);
                    break;
                case 4:
                    explicitFastestInterval = SafeParcelReader.h(parcel, readInt);
                    break;
                case 5:
                    expirationTime = SafeParcelReader.k(parcel, readInt);
                    break;
                case 6:
                    maxUpdates = SafeParcelReader.j(parcel, readInt);
                    break;
                case 7:
                    // The float is read directly from the parcel after q is called with the header
                    // and 4, the byte size of a float.
                    SafeParcelReader.q(parcel, readInt, 4);
                    minDisplacement = parcel.readFloat();
                    break;
                case '\b':
                    maxWaitTime = SafeParcelReader.k(parcel, readInt);
                    break;
                case '\t':
                    waitForAccurateLocation = SafeParcelReader.h(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.n(parcel, readInt);
                    break;
            }
        }
        SafeParcelReader.g(parcel, end);
        // Constructor arguments follow field ids 1 through 9 in order.
        return new LocationRequest(priority, interval, fastestInterval, explicitFastestInterval, expirationTime, maxUpdates, minDisplacement, maxWaitTime, waitForAccurateLocation);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationRequest[size];
    }
}
