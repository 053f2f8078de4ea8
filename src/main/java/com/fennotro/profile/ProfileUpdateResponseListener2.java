/*
 * Handles the profile-update reply: it dismisses the progress dialog, decrypts the body and acts
 * on the result. Fixed result strings either open the PIN screen, log the user out or show a
 * toast, without any JSON parsing. Any other text is parsed as JSON with "status" and "error":
 * errors appear in a confirm dialog, while success finishes the activity. A body that fails to
 * decrypt is logged to Crashlytics and shown as an error dialog.
 */
package com.fennotro.profile;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.app.Activity;

import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCodes;
import com.fennotro.other_services.uti_services.UTIRegistration;

import dialogmodel.DialogButton;
import dialog.ConfirmDialog;

import com.android.volley.NetworkResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileUpdateResponseListener2 implements Response.Listener {
    /**
     * Supplies both the progress dialog and the ProfileNew activity used for toasts, intents,
     * results and finishing.
     */
    public final ProfileNew.ProgressDialogHolder requestContext;

    public ProfileUpdateResponseListener2(ProfileNew.ProgressDialogHolder requestContext) {
        this.requestContext = requestContext;
    }

    @Override
    public final void onResponse(Object response) {
        // Expects a NetworkResponse; any other object throws ClassCastException here.
        NetworkResponse apiResponse = (NetworkResponse) response;
        ProfileNew.ProgressDialogHolder holder = this.requestContext;
        Dialog dialog = holder.dialog;
        if (dialog != null && dialog.isShowing()) {
            try {
                holder.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The bytes are decoded with the platform default charset before decryption.
        String body = new String(apiResponse.data);
        String decrypted = AppUtils.decrypt(body);
        ProfileNew profileNew = holder.profileNew;
        // A null result from decrypt counts as a decryption failure and goes to the else branch.
        if (decrypted != null) {
            Resources resources;
            int messageId;
            // The decrypted text must equal a code's toString exactly. The two invalid-request
            // codes and something-wrong only pick a toast message; PIN, invalid password,
            // deactivated and logout each act and return.
            if (!decrypted.equals(ResultCodes.resultInvalidRequest.toString()) && !decrypted.equals(ResultCodes.resultInvalidRequestAlt.toString())) {
                if (!decrypted.equals(ResultCodes.resultSomethingWrong.toString())) {
                    if (decrypted.equals(ResultCodes.resultPinRequired.toString())) {
                        // Opens PIN entry and returns without finishing this activity.
                        profileNew.startActivity(new Intent(profileNew, EnterPIN.class));
                        return;
                    }
                    if (decrypted.equals(ResultCodes.resultInvalidPassword.toString())) {
                        AppUtils.showToast(profileNew, profileNew.getResources().getString(R.string.invalid_password));
                        AppUtils.logout(profileNew);
                        return;
                    }
                    if (decrypted.equals(ResultCodes.resultDeactivated.toString())) {
                        AppUtils.showToast(profileNew, profileNew.getResources().getString(R.string.your_account_has_been_deactivated));
                        AppUtils.logout(profileNew);
                        return;
                    }
                    if (decrypted.equals(ResultCodes.resultLogout.toString())) {
                        AppUtils.logout(profileNew);
                        return;
                    }

                    try {
                        // Both keys are required; a missing "status" or "error" throws, and the
                        // catch below reports it as no_response.
                        JSONObject json = new JSONObject(decrypted);
                        String status = json.getString("status");
                        JSONArray errors = json.getJSONArray("error");
                        if (errors.length() > 0) {
                            StringBuilder builder = new StringBuilder();
                            // Each error object's JSON text goes on its own line, so two errors
                            // become "{...}\n{...}".
                            for (int i = 0; i < errors.length(); i++) {
                                if (i > 0) {
                                    builder.append("\n");
                                }
                                builder.append(errors.getJSONObject(i).toString());
                            }
                            String title = profileNew.getResources().getString(R.string.error);
                            String message = builder.toString();
                            String okText = profileNew.getResources().getString(R.string.ok);
                            OkDialogListener okListener = new OkDialogListener();
                            DialogButton okButton = new DialogButton(okText, R.drawable.ic_baseline_check_30, okListener);
                            String cancelText = profileNew.getResources().getString(R.string.cancel);
                            CancelDialogListener cancelListener = new CancelDialogListener();
                            DialogButton cancelButton = new DialogButton(cancelText, R.drawable.ic_baseline_close_24, cancelListener);
                            // Both buttons only dismiss, and returning here keeps the profile
                            // screen open so the user can correct the input.
                            new ConfirmDialog(profileNew, title, message, false, okButton, cancelButton).show();
                            return;
                        }

                        // Reached only when the error array is empty. isKycView is checked before
                        // isUtiView, so the KYC toast wins if both flags are set; all three
                        // success paths finish the activity.
                        if (status.equals(ResultCodes.resultSuccess.toString())) {
                            if (profileNew.isKycView) {
                                AppUtils.showToast(profileNew, profileNew.getResources().getString(R.string.kyc_view_message));
                            } else if (profileNew.isUtiView) {
                                profileNew.setResult(Activity.RESULT_OK, new Intent(profileNew, UTIRegistration.class));
                            } else {
                                AppUtils.showToast(profileNew, profileNew.getResources().getString(R.string.profile_updated_successfully));
                            }
                            profileNew.finish();
                            return;
                        }

                        // A non-success status with no errors shows the failure toast and leaves
                        // the screen open.
                        AppUtils.showToast(profileNew, profileNew.getResources().getString(R.string.profile_update_failed));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        resources = profileNew.getResources();
                        messageId = R.string.no_response;
                    }
                } else {
                    resources = profileNew.getResources();
                    messageId = R.string.something_went_wrong;
                }
            } else {
                resources = profileNew.getResources();
                messageId = R.string.invalid_request;
            }
            // One toast covers the invalid-request, something-wrong and unparsable-JSON cases,
            // with the message chosen by the branch taken above.
            AppUtils.showToast(profileNew, resources.getString(messageId));
        } else {
            // The URL and the raw undecrypted body are logged first, so the recorded exception
            // carries them as context.
            FirebaseCrashlytics.getInstance().log(ApiUrls.updateProfile);
            FirebaseCrashlytics.getInstance().log(body);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            String title = profileNew.getResources().getString(R.string.error);
            String message = profileNew.getResources().getString(R.string.error_msg);
            String okText = profileNew.getResources().getString(R.string.ok);
            OkErrorDialogListener okListener = new OkErrorDialogListener();
            DialogButton okButton = new DialogButton(okText, R.drawable.ic_baseline_check_30, okListener);
            String cancelText = profileNew.getResources().getString(R.string.cancel);
            CancelErrorDialogListener cancelListener = new CancelErrorDialogListener();
            DialogButton cancelButton = new DialogButton(cancelText, R.drawable.ic_baseline_close_24, cancelListener);
            new ConfirmDialog(profileNew, title, message, false, okButton, cancelButton).show();
        }
    }
}
