/*
 * Handles a failed EKYC profile request. It closes the holder's progress dialog if it is showing,
 * then hands the error and ApiUrls.currentUrl to the shared Volley error handler, using the
 * profile activity.
 */
package com.fennotro.profile;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.VolleyErrorHandler;

public final class EKYCErrorListener implements Response.ErrorListener {

    public final EKYCProfile.ProgressDialogHolder ekycHolder;

    public EKYCErrorListener(EKYCProfile.ProgressDialogHolder ekycHolder) {
        this.ekycHolder = ekycHolder;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Dismiss progress dialog if showing
        if (ekycHolder.dialog != null && ekycHolder.dialog.isShowing()) {
            // A failing dismiss is only logged, so the error is still reported.
            try {
                ekycHolder.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VolleyErrorHandler.showError(ekycHolder.ekycProfile, error, ApiUrls.currentUrl);
    }
}
