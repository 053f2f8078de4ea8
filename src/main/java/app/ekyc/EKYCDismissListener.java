/*
 * Click handler that dismisses the EKYCProfile's otpDialog, read from the profile at click time
 * rather than captured when constructed.
 */
package app.ekyc;

import android.view.View;

import com.fennotro.profile.EKYCProfile;

public final class EKYCDismissListener implements View.OnClickListener {

    public final EKYCProfile profile;

    public EKYCDismissListener(EKYCProfile profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(View v) {
        profile.otpDialog.dismiss();
    }
}
