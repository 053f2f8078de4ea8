/*
 * When the upload fails, this dismisses the holder's progress dialog if it is showing. It then
 * passes the error, the activity and ApiUrls.ERROR_URL to VolleyErrorHandler for display.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.VolleyErrorHandler;

public class UploadErrorListener implements Response.ErrorListener {
    public final TeldevikAEPSUploadDocuments.ProgressDialogHolder holder;

    public UploadErrorListener(TeldevikAEPSUploadDocuments.ProgressDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (holder.progressDialog != null) {
            if (holder.progressDialog.isShowing()) {
                try {
                    // A failure to dismiss is caught, so the error is still shown afterwards.
                    holder.progressDialog.dismiss();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
        VolleyErrorHandler.showError(holder.outer, error, ApiUrls.ERROR_URL);
    }
}
