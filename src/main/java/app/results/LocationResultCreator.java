/*
 * Rebuilds a LocationResult from a safe-parcel, using only field id 1, a list of Location objects
 * read through f; every other id goes to n. The list starts as the static LocationResult.d, so a
 * parcel without field 1 yields a result built from that list. A repeated field 1 replaces the
 * earlier list.
 */
package app.results;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationResult;

import java.util.List;

public final class LocationResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.o(parcel);
        List list = LocationResult.d;
        while (parcel.dataPosition() < end) {
            int readInt = parcel.readInt();
            if (((char) readInt) != 1) {
                SafeParcelReader.n(parcel, readInt);
            } else {
                list = SafeParcelReader.f(parcel, readInt, Location.CREATOR);
            }
        }
        SafeParcelReader.g(parcel, end);
        return new LocationResult(list);
    }

    @Override
    public final Object[] newArray(int size) {
        return new LocationResult[size];
    }
}
