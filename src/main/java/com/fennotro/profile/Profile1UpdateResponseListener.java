/*
 * Handles the server reply to a profile update made from the Profile1 screen. The raw body is
 * decrypted and then matched against fixed result codes that show a toast, open PIN entry or log
 * the user out. Any other text is parsed as JSON carrying a status and an error array. A non-empty
 * error array is shown in a dialog, and a success status shows a message and closes the screen. A
 * body that fails to decrypt is reported to Crashlytics and shown in a generic error dialog.
 */
package com.fennotro.profile;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import dialogmodel.DialogButton;
import dialog.ConfirmDialog;
import android.content.Intent;

import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCodes;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Profile1UpdateResponseListener implements Response.Listener {

    @Override
    public final void onResponse(Object o) {
        // The request must deliver a NetworkResponse, since any other object makes this cast
        // throw.
        com.android.volley.NetworkResponse response = (com.android.volley.NetworkResponse) o;
        // The progress dialog is closed first so it goes away whatever the outcome. A failure
        // while dismissing is only printed, and handling goes on.
        if (holder.progressDialog != null && holder.progressDialog.isShowing()) {
            try {
                holder.progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Decodes the body with the platform default charset before decrypting it.
        String result = new String(response.data);
        String res = AppUtils.decrypt(result);
        // A null result counts as a decryption failure and goes to the final branch.
        if (res != null) {
            if (res.equals(ResultCodes.INVALID_REQUEST.toString()) || res.equals(ResultCodes.BAD_REQUEST.toString())) {
                AppUtils.showToast(holder.profile1, holder.profile1.getResources().getString(R.string.invalid_request));
            } else if (res.equals(ResultCodes.SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showToast(holder.profile1, holder.profile1.getResources().getString(R.string.something_went_wrong));
            } else if (res.equals(ResultCodes.PIN_REQUIRED.toString())) {
                // Opens PIN entry without finishing this screen.
                holder.profile1.startActivity(new Intent(holder.profile1, EnterPIN.class));
            } else if (res.equals(ResultCodes.INVALID_PASSWORD.toString())) {
                AppUtils.showToast(holder.profile1, holder.profile1.getResources().getString(R.string.invalid_password));
                AppUtils.logout(holder.profile1);
            } else if (res.equals(ResultCodes.ACCOUNT_DEACTIVATED.toString())) {
                AppUtils.showToast(holder.profile1, holder.profile1.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(holder.profile1);
            } else if (res.equals(ResultCodes.LOGOUT.toString())) {
                // A plain logout code logs out without a toast.
                AppUtils.logout(holder.profile1);
            } else {
                try {
                    // Both status and error are required. If either key is missing or the text is
                    // not JSON, org.json throws and the catch shows the no-response toast.
                    JSONObject mainObject = new JSONObject(res);
                    String status = mainObject.getString("status");
                    JSONArray jsonArray = mainObject.getJSONArray("error");
                    // Errors are checked before status, so a reply with a non-empty error array
                    // shows the dialog even when its status is success. Each entry is shown as its
                    // raw JSON text, one per line.
                    if (jsonArray.length() > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i > 0) stringBuilder.append("\n");
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            stringBuilder.append(jsonObject.toString());
                        }
                        // One dialog, after the loop, holds all the entries.
                        new ConfirmDialog(holder.profile1, holder.profile1.getResources().getString(R.string.error), stringBuilder.toString(), false,
                                new DialogButton(holder.profile1.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ProfileErrorOkListener()),
                                new DialogButton(holder.profile1.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ProfileErrorCancelListener())
                        ).show();
                    } else if (status.equals(ResultCodes.SUCCESS.toString())) {
                        String message;
                        // The message depends on isKycView, but the screen is finished in both
                        // cases.
                        if (holder.profile1.isKycView)
                            message = holder.profile1.getResources().getString(R.string.kyc_view_message);
                        else
                            message = holder.profile1.getResources().getString(R.string.profile_updated_successfully);
                        AppUtils.showToast(holder.profile1, message);
                        holder.profile1.finish();
                    } else {
                        AppUtils.showToast(holder.profile1, holder.profile1.getResources().getString(R.string.profile_update_failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(holder.profile1, holder.profile1.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // Logs the update URL and the body that would not decrypt before recording the
            // exception, so the report carries both.
            FirebaseCrashlytics.getInstance().log(ApiUrls.updateProfileUrl);
            FirebaseCrashlytics.getInstance().log(result);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            new ConfirmDialog(holder.profile1, holder.profile1.getResources().getString(R.string.error), holder.profile1.getResources().getString(R.string.error_msg), false,
                    new DialogButton(holder.profile1.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new ProfileDecryptionOkListener()),
                    new DialogButton(holder.profile1.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new ProfileDecryptionCancelListener())
            ).show();
        }
    }

    /**
     * Holder giving access to the Profile1 activity and its progress dialog.
     */
    public final Profile1.ProgressDialogHelper holder;

    public Profile1UpdateResponseListener(Profile1.ProgressDialogHelper holder) {
        this.holder = holder;
    }
}
