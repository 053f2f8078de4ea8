/*
 * Rebuilds IdOnly from a SafeParcel object, keeping the string at field id 1 and skipping every
 * other field until the object's end.
 */
package auth.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IdOnlyCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String id = null;

		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			if ((char)header != 1) {
				SafeParcelReader.skipUnknownField(parcel, header);
			} else {
				id = SafeParcelReader.createString(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		// If field 1 never appears, id stays null and is passed as is; if it appears more than
		// once, the last value read wins.
		return new IdOnly(id);
	}

	@Override
	public final Object[] newArray(int size) {
		return new IdOnly[size];
	}
}
