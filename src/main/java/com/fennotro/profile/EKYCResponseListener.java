/*
 * Handles the server reply to an EKYC profile request. It closes the progress dialog, decrypts the
 * body and sorts the text. Known result codes become toasts, the PIN screen or a logout, and
 * anything else is parsed as JSON with a status and an error array. A non-empty error array opens
 * an error dialog; an empty one with a success status toasts and closes the profile screen. A body
 * that fails to decrypt is reported to Crashlytics and shown in a generic error dialog.
 */
package com.fennotro.profile;

import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCodes;

import dialog.ConfirmDialog;
import dialogmodel.DialogButton;
import com.android.volley.NetworkResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EKYCResponseListener implements Response.Listener<NetworkResponse> {
    /**
     * Holds the profile activity, used for context, resources and isKycView, and the progress
     * dialog shown while the request runs.
     */
    public final EKYCProfile.ProgressDialogHolder ekycHolder;

    public EKYCResponseListener(EKYCProfile.ProgressDialogHolder ekycHolder) {
        this.ekycHolder = ekycHolder;
    }

    @Override
    public final void onResponse(NetworkResponse apiResponse) {
        if (ekycHolder.dialog != null && ekycHolder.dialog.isShowing()) {
            try {
                ekycHolder.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The body bytes are decoded with the platform default charset, and msg is kept raw for
        // the crash log below.
        String msg = new String(apiResponse.data);
        // A null result means decryption failed and leads to the crash-report branch at the end.
        String response = AppUtils.decrypt(msg);

        if (response != null) {
            // Plain result codes are matched by exact equality with each code's toString() before
            // anything is parsed as JSON.
            if (response.equals(ResultCodes.INVALID_REQUEST.toString()) || response.equals(ResultCodes.BAD_REQUEST.toString())) {
                AppUtils.showToast(ekycHolder.ekycProfile, ekycHolder.ekycProfile.getResources().getString(R.string.invalid_request));
            } else if (response.equals(ResultCodes.SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showToast(ekycHolder.ekycProfile, ekycHolder.ekycProfile.getResources().getString(R.string.something_went_wrong));
            } else if (response.equals(ResultCodes.ENTER_PIN.toString())) {
                ekycHolder.ekycProfile.startActivity(new Intent(ekycHolder.ekycProfile, EnterPIN.class));
            } else if (response.equals(ResultCodes.INVALID_PASSWORD.toString())) {
                AppUtils.showToast(ekycHolder.ekycProfile, ekycHolder.ekycProfile.getResources().getString(R.string.invalid_password));
                // Invalid password and deactivated account both toast first and then log out;
                // FORCE_LOGOUT logs out with no message.
                AppUtils.logout(ekycHolder.ekycProfile);
            } else if (response.equals(ResultCodes.ACCOUNT_DEACTIVATED.toString())) {
                AppUtils.showToast(ekycHolder.ekycProfile, ekycHolder.ekycProfile.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(ekycHolder.ekycProfile);
            } else if (response.equals(ResultCodes.FORCE_LOGOUT.toString())) {
                AppUtils.logout(ekycHolder.ekycProfile);
            } else {
                try {
                    // getString and getJSONArray throw when "status" or "error" is missing, so
                    // both keys are needed even when only one is used; the throw lands in the
                    // catch below.
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("status");
                    JSONArray jsonArray = jsonObject.getJSONArray("error");
                    if (jsonArray.length() > 0) {
                        StringBuilder errorMsg = new StringBuilder();
                        // Each error entry is written as its full JSON text, one per line; for
                        // example, two entries give {...}, a newline, then {...}.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i > 0) {
                                errorMsg.append("\n");
                            }
                            errorMsg.append(jsonArray.getJSONObject(i).toString());
                        }
                        // Both buttons only dismiss the dialog, and the profile screen stays open.
                        new ConfirmDialog(ekycHolder.ekycProfile, ekycHolder.ekycProfile.getResources().getString(R.string.error), errorMsg.toString(), false, new DialogButton(ekycHolder.ekycProfile.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new OkClickListener()), new DialogButton(ekycHolder.ekycProfile.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new CancelClickListener())).show();
                    } else {
                        if (result.equals(ResultCodes.SUCCESS.toString())) {
                            // With no errors and a success status, the toast text depends on
                            // isKycView, and then the activity is finished.
                            AppUtils.showToast(ekycHolder.ekycProfile, ekycHolder.ekycProfile.isKycView ? ekycHolder.ekycProfile.getResources().getString(R.string.kyc_view_message) : ekycHolder.ekycProfile.getResources().getString(R.string.profile_updated_successfully)    );
                            ekycHolder.ekycProfile.finish();
                        } else {
                            AppUtils.showToast(ekycHolder.ekycProfile, ekycHolder.ekycProfile.getResources().getString(R.string.profile_update_failed));
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON and missing keys both end here with a generic no-response
                    // toast.
                    e.printStackTrace();
                    AppUtils.showToast(ekycHolder.ekycProfile, ekycHolder.ekycProfile.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // The URL and raw body are logged first so they go with the recorded exception in the
            // Crashlytics report.
            FirebaseCrashlytics.getInstance().log(ApiUrls.currentUrl);
            FirebaseCrashlytics.getInstance().log(msg);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            // This dialog uses the Error listener pair, which likewise only dismisses it.
            new ConfirmDialog(ekycHolder.ekycProfile,
                    ekycHolder.ekycProfile.getResources().getString(R.string.error),
                    ekycHolder.ekycProfile.getResources().getString(R.string.error_msg),
                    false,
                    new DialogButton(ekycHolder.ekycProfile.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ErrorOkListener()),
                    new DialogButton(ekycHolder.ekycProfile.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ErrorCancelListener())
            ).show();
        }
    }
}
