/*
 * Handles a failed ProfileNew request. It closes the holder's progress dialog if it is showing,
 * then passes the error and ApiUrls.currentUrl to the shared Volley error handler against the
 * ProfileNew activity.
 */
package com.fennotro.profile;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.VolleyErrorHandler;

public final class ProfileNewErrorListener implements Response.ErrorListener {
    public final ProfileNew.ProgressDialogHolder profileHolder;

    public ProfileNewErrorListener(ProfileNew.ProgressDialogHolder profileHolder) {
        this.profileHolder = profileHolder;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Dismiss failures are only logged, so the error report below always runs.
        if (profileHolder.dialog != null && profileHolder.dialog.isShowing()) {
            try {
                profileHolder.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VolleyErrorHandler.showError(profileHolder.profileNew, error, ApiUrls.currentUrl);
    }
}
