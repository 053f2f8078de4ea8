/*
 * Click handler that dismisses Profile1's otpDialog, read from the profile when the click happens,
 * not when the handler is constructed.
 */
package app.ekyc;

import android.view.View;

import com.fennotro.profile.Profile1;

public final class Profile1DismissListener implements View.OnClickListener {

    public final Profile1 profile;

    public Profile1DismissListener(Profile1 profile) {
        this.profile = profile;
    }

    @Override
    public final void onClick(View v) {
        profile.otpDialog.dismiss();
    }
}
