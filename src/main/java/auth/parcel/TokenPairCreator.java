/*
 * Rebuilds TokenPair from a SafeParcel object, sending field id 1 to the first string and id 2 to
 * the second, and skipping unknown ids until the end offset from the header.
 */
package auth.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TokenPairCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String first = null;
		String second = null;

		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			char fieldId = (char)header;
			if (fieldId != 1) {
				if (fieldId != 2) {
					SafeParcelReader.skipUnknownField(parcel, header);
				} else {
					second = SafeParcelReader.createString(parcel, header);
				}
			} else {
				first = SafeParcelReader.createString(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		// Absent fields reach the constructor as null, and for a repeated id the last value read
		// is used.
		return new TokenPair(first, second);
	}

	@Override
	public final Object[] newArray(int size) {
		return new TokenPair[size];
	}
}
