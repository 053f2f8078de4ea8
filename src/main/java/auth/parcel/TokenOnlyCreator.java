/*
 * Rebuilds TokenOnly from a SafeParcel object, keeping the string at field id 1 and skipping every
 * other field until the object's end.
 */
package auth.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class TokenOnlyCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String token = null;

		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			if ((char)header != 1) {
				SafeParcelReader.skipUnknownField(parcel, header);
			} else {
				token = SafeParcelReader.createString(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		// Without a field 1 the token is null; if field 1 appears more than once, the last value
		// read wins.
		return new TokenOnly(token);
	}

	@Override
	public final Object[] newArray(int size) {
		return new TokenOnly[size];
	}
}
