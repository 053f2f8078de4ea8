/*
 * Rebuilds TimedToken from a SafeParcel object: ids 1, 2 and 4 carry strings, id 3 carries a long,
 * and any other id is skipped until the end offset taken from the header.
 */
package auth.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TimedTokenCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String text1 = null;
		String text2 = null;
		String text4 = null;
		// An absent field 3 leaves time at 0, and absent strings stay null.
		long time = 0L;

		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			char fieldId = (char)header;
			if (fieldId != 1) {
				if (fieldId != 2) {
					if (fieldId != 3) {
						if (fieldId != 4) {
							SafeParcelReader.skipUnknownField(parcel, header);
						} else {
							text4 = SafeParcelReader.createString(parcel, header);
						}
					} else {
						time = SafeParcelReader.readLong(parcel, header);
					}
				} else {
					text2 = SafeParcelReader.createString(parcel, header);
				}
			} else {
				text1 = SafeParcelReader.createString(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		// The constructor takes time first, ahead of the strings, which differs from the field id
		// order.
		return new TimedToken(time, text1, text2, text4);
	}

	@Override
	public final Object[] newArray(int size) {
		return new TimedToken[size];
	}
}
