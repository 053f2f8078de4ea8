/*
 * Immutable sign-in credential holding six strings and a nested ud_2 object. It is written as a
 * SafeParcel object with field ids 1 to 7, which WebSignInCredentialCreator reads back with the
 * same id mapping. Apart from idToken, any field may be null.
 */
package auth.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.firebase_auth_api.jd_2;
import com.google.android.gms.internal.firebase_auth_api.ud_2;

import common.Helpers;

public final class WebSignInCredential extends AuthCredential {
	public static final Parcelable.Creator<WebSignInCredential> CREATOR = new WebSignInCredentialCreator();
	public final String accessToken;
	public final String idToken;
	public final String nonce;
	public final String pendingToken;
	public final String refreshToken;
	public final String sessionToken;
	public final ud_2 webCredential;

	public WebSignInCredential(String idToken, String accessToken, String refreshToken, ud_2 webCredential, String nonce, String pendingToken, String sessionToken) {
		// A null idToken is replaced with an empty string, so the idToken field is never null
		// after construction.
		if (idToken == null) {
			idToken = "";
		}

		int ignored = jd_2.a;
		this.idToken = idToken;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.webCredential = webCredential;
		this.nonce = nonce;
		this.pendingToken = pendingToken;
		this.sessionToken = sessionToken;
	}

	/**
	 * Builds a credential that carries only the ud_2 object: every other string is null, and
	 * idToken becomes the empty string. A null argument throws NullPointerException.
	 */
	public static WebSignInCredential fromWebCredential(ud_2 webCredential) {
		if (webCredential == null) {
			throw new NullPointerException("Must specify a non-null webSignInCredential");
		}
		return new WebSignInCredential(null, null, null, webCredential, null, null, null);
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		int start = Helpers.beginObject(parcel, 20293);
		Helpers.writeString(parcel, 1, this.idToken);
		Helpers.writeString(parcel, 2, this.accessToken);
		Helpers.writeString(parcel, 3, this.refreshToken);
		// The nested object is written under id 4 with the same flags that were passed to this
		// call.
		Helpers.writeParcelable(parcel, 4, this.webCredential, flags);
		Helpers.writeString(parcel, 5, this.nonce);
		Helpers.writeString(parcel, 6, this.pendingToken);
		Helpers.writeString(parcel, 7, this.sessionToken);
		Helpers.finishObject(parcel, start);
	}

	@Override
	public final ParcelableBase copy() {
		// The new instance gets the same field references, so the ud_2 object is shared by both
		// credentials and not duplicated.
		WebSignInCredential credential = new WebSignInCredential(this.idToken, this.accessToken, this.refreshToken, this.webCredential, this.nonce, this.pendingToken, this.sessionToken);
		return credential;
	}
}
