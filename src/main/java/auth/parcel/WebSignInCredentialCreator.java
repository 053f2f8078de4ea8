/*
 * Rebuilds WebSignInCredential from a SafeParcel object, mapping field ids 1 to 7 to idToken,
 * accessToken, refreshToken, the nested ud_2 object, nonce, pendingToken and sessionToken, as
 * writeToParcel does. Unknown ids are skipped, so a payload with extra fields still decodes.
 */
package auth.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.ud_2;

public final class WebSignInCredentialCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String idToken = null;
		String accessToken = null;
		String refreshToken = null;
		ud_2 webCredential = null;
		String nonce = null;
		String pendingToken = null;
		String sessionToken = null;

		while(parcel.dataPosition() < end) {
			int header = parcel.readInt();
			// The char cast keeps the low 16 bits of the header, which carry the field id; a
			// repeated id overwrites the earlier value.
			switch((char)header) {
				case 1:
					idToken = SafeParcelReader.createString(parcel, header);
					break;
				case 2:
					accessToken = SafeParcelReader.createString(parcel, header);
					break;
				case 3:
					refreshToken = SafeParcelReader.createString(parcel, header);
					break;
				case 4:
					// The nested object is decoded through ud_2.CREATOR, and an absent field 4
					// leaves it null.
					webCredential = SafeParcelReader.createParcelable(parcel, header, ud_2.CREATOR);
					break;
				case 5:
					nonce = SafeParcelReader.createString(parcel, header);
					break;
				case 6:
					pendingToken = SafeParcelReader.createString(parcel, header);
					break;
				case 7:
					sessionToken = SafeParcelReader.createString(parcel, header);
					break;
				default:
					SafeParcelReader.skipUnknownField(parcel, header);
			}
		}

		SafeParcelReader.ensureAtEnd(parcel, end);
		// Any absent string stays null here, and the constructor then turns a null idToken into an
		// empty string.
		return new WebSignInCredential(idToken, accessToken, refreshToken, webCredential, nonce, pendingToken, sessionToken);
	}

	@Override
	public final Object[] newArray(int size) {
		return new WebSignInCredential[size];
	}
}
