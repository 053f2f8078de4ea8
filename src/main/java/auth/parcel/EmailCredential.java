/*
 * Immutable pair of strings that writes itself as a SafeParcel object, storing the first string
 * under field id 1 and the second under id 2, and is read back by EmailCredentialCreator.
 */
package auth.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import checks.Checks;

import common.Helpers;

public final class EmailCredential extends ParcelableBase {
	public static final Parcelable.Creator<EmailCredential> CREATOR = new EmailCredentialCreator();
	public final String first;
	public final String second;

	public EmailCredential(String first, String second) {
		Checks.checkNotEmpty(first);
		this.first = first;
		Checks.checkNotEmpty(second);
		this.second = second;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		// The field ids written here must match the ids EmailCredentialCreator reads, and
		// finishObject must close the object opened at start.
		int start = Helpers.beginObject(parcel, 20293);
		Helpers.writeString(parcel, 1, this.first);
		Helpers.writeString(parcel, 2, this.second);
		Helpers.finishObject(parcel, start);
	}

	@Override
	public final ParcelableBase copy() {
		// copy builds a new instance, so the constructor's checks run again on the same two
		// strings.
		return new EmailCredential(this.first, this.second);
	}
}
