/*
 * Handles a failed edit-member request. It closes the progress dialog held by the shared holder if
 * that dialog is still showing, then passes the Volley error to the app's error display, tagged
 * with the edit-member endpoint.
 */
package com.fennotro.other_services;

import android.app.Dialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.VolleyErrorHandler;

public final class EditMemberErrorListener implements Response.ErrorListener {
    public final EditMember.ProgressDialogHolder task;

    public EditMemberErrorListener(EditMember.ProgressDialogHolder progressDialogHolder) {
        this.task = progressDialogHolder;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        EditMember.ProgressDialogHolder task = this.task;
        Dialog progressDialog = task.dialog;
        // Dismiss runs only while the dialog is showing. An exception from dismiss is caught and
        // printed, so the error is still reported on the next line.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                task.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        VolleyErrorHandler.showError(task.editMember, volleyError, ApiUrls.EDIT_MEMBER);
    }
}
