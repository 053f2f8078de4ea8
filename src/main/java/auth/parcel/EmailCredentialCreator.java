/*
 * Rebuilds EmailCredential from a SafeParcel object by reading fields until the end offset taken
 * from the header, routing field id 1 to the first string and id 2 to the second, and skipping any
 * other id.
 */
package auth.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class EmailCredentialCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String first = null;
		String second = null;

		// Fields may arrive in any order, and a repeated id keeps the last value read.
		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// The char cast keeps the low 16 bits of the header, which carry the field id.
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
		// An absent field stays null and is passed to the constructor unchanged.
		return new EmailCredential(first, second);
	}

	@Override
	public final Object[] newArray(int size) {
		return new EmailCredential[size];
	}
}
