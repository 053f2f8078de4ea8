/*
 * Handles the upload reply. It dismisses the progress dialog, decrypts the body, and maps known
 * result codes to a toast, the PIN screen or a logout. Any other text is parsed as JSON with
 * "status" and "message": status "1" shows the message and finishes the screen with RESULT_OK,
 * while other statuses only show it. If decryption gives null, the URL and raw body are logged to
 * Crashlytics and an error dialog opens whose OK and cancel buttons both only close it.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Intent;

import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCodes;

import org.json.JSONObject;

import com.android.volley.NetworkResponse;

import dialog.ConfirmDialog;

import dialogmodel.DialogButton;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class UploadResponseListener implements Response.Listener<NetworkResponse> {
    public final TeldevikAEPSUploadDocuments.ProgressDialogHolder holder;

    public UploadResponseListener(TeldevikAEPSUploadDocuments.ProgressDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        if (holder.progressDialog != null) {
            if (holder.progressDialog.isShowing()) {
                try {
                    // A dismiss failure is caught so that the reply is still handled.
                    holder.progressDialog.dismiss();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }

        // The body bytes are turned into text with the platform default charset before decryption.
        String res = new String(response.data);
        String result = AppUtils.decrypt(res);

        if (result != null) {
            // Each code is matched by exact string equality with the constant's toString value; an
            // invalid request and a rejected request share one message.
            if (result.equals(ResultCodes.INVALID_REQUEST.toString()) || result.equals(ResultCodes.REQUEST_REJECTED.toString())) {
                AppUtils.showToast(holder.outer, holder.outer.getResources().getString(R.string.invalid_request));
            } else if (result.equals(ResultCodes.SERVER_ERROR.toString())) {
                AppUtils.showToast(holder.outer, holder.outer.getResources().getString(R.string.something_went_wrong));
            } else if (result.equals(ResultCodes.PIN_REQUIRED.toString())) {
                Intent intent = new Intent(holder.outer, EnterPIN.class);
                holder.outer.startActivity(intent);
            } else if (result.equals(ResultCodes.INVALID_PASSWORD.toString())) {
                AppUtils.showToast(holder.outer, holder.outer.getResources().getString(R.string.invalid_password));
                // The toast is shown before logout, for both a wrong password and a deactivated
                // account.
                AppUtils.logout(holder.outer);
            } else if (result.equals(ResultCodes.ACCOUNT_DEACTIVATED.toString())) {
                AppUtils.showToast(holder.outer, holder.outer.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(holder.outer);
            } else if (result.equals(ResultCodes.SESSION_EXPIRED.toString())) {
                AppUtils.logout(holder.outer);
            } else {
                try {
                    // Both "status" and "message" are required; a missing key or text that is not
                    // JSON throws, and the catch shows the no_response toast.
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String _msg = jsonObject.getString("message");
                    // Status is compared as the string "1"; any other value shows the server
                    // message and leaves the user on the form.
                    if (status.equals("1")) {
                        AppUtils.showToast(holder.outer, _msg);
                        // The result intent carries no extras; the caller only learns that the
                        // upload succeeded from RESULT_OK.
                        Intent intent = new Intent(holder.outer, TeldevikAEPSBeneficiaries.class);
                        holder.outer.setResult(TeldevikAEPSUploadDocuments.RESULT_OK, intent);
                        holder.outer.finish();
                    } else {
                        AppUtils.showToast(holder.outer, _msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(holder.outer, holder.outer.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // Crashlytics gets the endpoint and the raw undecrypted body first, then a recorded
            // exception marking the decryption error.
            FirebaseCrashlytics.getInstance().log(ApiUrls.UPLOAD_AEPS_DOCUMENTS);
            FirebaseCrashlytics.getInstance().log(res);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));

            String ok = holder.outer.getResources().getString(R.string.ok);
            OkDialogListener okListener = new OkDialogListener();
            DialogButton okButton = new DialogButton(ok, R.drawable.ic_baseline_check_30, okListener);

            String cancel = holder.outer.getResources().getString(R.string.cancel);
            CancelDialogListener cancelListener = new CancelDialogListener();
            DialogButton cancelButton = new DialogButton(cancel, R.drawable.ic_baseline_close_24, cancelListener);

            String title = holder.outer.getResources().getString(R.string.error);
            String message = holder.outer.getResources().getString(R.string.error_msg);

            // Both buttons use listeners that only dismiss the dialog, so the user stays on the
            // form either way.
            ConfirmDialog confirmDialog = new ConfirmDialog(holder.outer, title, message, false, okButton, cancelButton);
            confirmDialog.show();
        }
    }
}
