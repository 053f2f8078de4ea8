/*
 * Rebuilds a LocationAvailability from a safe-parcel. It takes an end offset from o, reads tagged
 * fields while the parcel position is below that offset, then calls g with the offset and
 * constructs the object. Field ids 1 to 5 fill cell status, wifi status, timestamp, location
 * status and the entries array; id 6 is read but its value is dropped, and any other id goes to n.
 */
package app.results;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationAvailability;

public final class LocationAvailabilityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        LocationAvailabilityEntry[] parsedEntries;
        int end = SafeParcelReader.o(parcel);
        long timestamp = 0;
        // Defaults kept when a field is absent from the parcel: both per-source statuses start at
        // 1, the overall status at 1000, and entries stay null.
        int cellStatus = 1;
        int wifiStatus = 1;
        int locationStatus = 1000;
        LocationAvailabilityEntry[] entries = null;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            // Casting the header to char keeps its low 16 bits, which carry the field id, so a
            // header whose low half is 3 selects the timestamp.
            switch ((char) readInt) {
                case 1:
                    cellStatus = SafeParcelReader.j(parcel, readInt);
                    break;
                case 2:
                    wifiStatus = SafeParcelReader.j(parcel, readInt);
                    break;
                case 3:
                    timestamp = SafeParcelReader.k(parcel, readInt);
                    break;
                case 4:
                    locationStatus = SafeParcelReader.j(parcel, readInt);
                    break;
                case 5:
                    parsedEntries = SafeParcelReader.e(parcel, readInt, LocationAvailabilityEntry.CREATOR);
                    entries = parsedEntries;
                    break;
                case 6:
                    SafeParcelReader.h(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.n(parcel, readInt);
                    break;
            }
        }
        SafeParcelReader.g(parcel, end);
        // The constructor takes location status first, then cell and wifi, which is not the order
        // of the field ids.
        return new LocationAvailability(locationStatus, cellStatus, wifiStatus, timestamp, entries);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationAvailability[size];
    }
}
