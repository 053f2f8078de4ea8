/*
 * Handles a failed profile-update network call: it closes the progress dialog if one is showing,
 * then hands the error to VolleyErrorHandler.showError together with the profile screen and the
 * update-profile URL.
 */
package com.fennotro.profile;

import android.app.Dialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.VolleyErrorHandler;

public final class ProfileUpdateErrorListener2 implements Response.ErrorListener {
    public final Profile1.ProgressDialogHelper profileContext;

    public ProfileUpdateErrorListener2(Profile1.ProgressDialogHelper profileContext) {
        this.profileContext = profileContext;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Profile1.ProgressDialogHelper helper = this.profileContext;
        Dialog dialog = helper.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            // A failure while dismissing is printed and swallowed, so the error below is still
            // reported.
            try {
                helper.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        VolleyErrorHandler.showError(helper.profile, error, ApiUrls.updateProfile);
    }
}
