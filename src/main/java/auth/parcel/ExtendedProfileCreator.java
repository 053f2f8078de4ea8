/*
 * Rebuilds ExtendedProfile from a SafeParcel object: ids 1, 2, 4, 6 and 7 hold strings, ids 3 and
 * 5 hold booleans, and any other id is skipped. Fields are read in whatever order they appear
 * until the end offset from the header, and then ensureAtEnd checks the final position.
 */
package auth.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ExtendedProfileCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String text1 = null;
		String text2 = null;
		String text4 = null;
		String text6 = null;
		String text7 = null;
		// Booleans default to false and strings to null when their field is absent.
		boolean flag3 = false;
		boolean flag5 = false;

		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// The char cast keeps the low 16 bits of the header. For example, header 0x00080003
			// becomes 3 and selects case 3.
			switch((char)header) {
				case 1:
					text1 = SafeParcelReader.createString(parcel, header);
					break;
				case 2:
					text2 = SafeParcelReader.createString(parcel, header);
					break;
				case 3:
					flag3 = SafeParcelReader.readBoolean(parcel, header);
					break;
				case 4:
					text4 = SafeParcelReader.createString(parcel, header);
					break;
				case 5:
					flag5 = SafeParcelReader.readBoolean(parcel, header);
					break;
				case 6:
					text6 = SafeParcelReader.createString(parcel, header);
					break;
				case 7:
					text7 = SafeParcelReader.createString(parcel, header);
					break;
				default:
					SafeParcelReader.skipUnknownField(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		// The argument order follows the field ids, so flag3 sits between text2 and text4.
		return new ExtendedProfile(text1, text2, flag3, text4, flag5, text6, text7);
	}

	@Override
	public final Object[] newArray(int size) {
		return new ExtendedProfile[size];
	}
}
