/*
 * Handles a failed profile update from the Profile screen. It closes the progress dialog, ignoring
 * any failure in doing so, and hands the error to VolleyErrorHandler together with the update URL.
 */
package com.fennotro.profile;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.VolleyErrorHandler;

public final class ProfileUpdateErrorListener implements Response.ErrorListener {

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (source.progressDialog != null && source.progressDialog.isShowing()) {
            try {
                source.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VolleyErrorHandler.showError(source.profile, error, ApiUrls.updateProfileUrl);
    }

    public final Profile.ProgressDialogHolder source;

    public ProfileUpdateErrorListener(Profile.ProgressDialogHolder source) {
        this.source = source;
    }
}
