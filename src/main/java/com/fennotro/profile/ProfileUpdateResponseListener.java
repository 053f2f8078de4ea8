/*
 * Handles the server reply to a profile update sent by ProfileUploadRequest from the Profile
 * screen. The body is decrypted and first matched against fixed result codes that show a toast,
 * open PIN entry or log the user out. Other text is parsed as JSON with a status and an error
 * array. Error entries that name an image field become readable size limits taken from the screen.
 * A success either starts a follow-up KYC request or closes the screen, and replies that fail to
 * decrypt are reported to Crashlytics and shown in a generic error dialog.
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
import com.fennotro.data.RequestCallbackHandler;
import com.fennotro.data.ResultCodes;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileUpdateResponseListener implements Response.Listener {

    @Override
    public final void onResponse(Object o) {
        // The request must deliver a NetworkResponse, since any other object makes this cast
        // throw.
        com.android.volley.NetworkResponse response = (com.android.volley.NetworkResponse) o;
        // The progress dialog is closed before any branch so it goes away whatever the outcome. A
        // failure while dismissing is only printed.
        if (source.progressDialog != null && source.progressDialog.isShowing()) {
            try {
                source.progressDialog.dismiss();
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
                AppUtils.showToast(source.profile, source.profile.getResources().getString(R.string.invalid_request));
            } else if (res.equals(ResultCodes.SOMETHING_WENT_WRONG.toString())) {
                AppUtils.showToast(source.profile, source.profile.getResources().getString(R.string.something_went_wrong));
            } else if (res.equals(ResultCodes.PIN_REQUIRED.toString())) {
                // Opens PIN entry without finishing this screen.
                source.profile.startActivity(new Intent(source.profile, EnterPIN.class));
            } else if (res.equals(ResultCodes.INVALID_PASSWORD.toString())) {
                AppUtils.showToast(source.profile, source.profile.getResources().getString(R.string.invalid_password));
                AppUtils.logout(source.profile);
            } else if (res.equals(ResultCodes.ACCOUNT_DEACTIVATED.toString())) {
                AppUtils.showToast(source.profile, source.profile.getResources().getString(R.string.your_account_has_been_deactivated));
                AppUtils.logout(source.profile);
            } else if (res.equals(ResultCodes.LOGOUT.toString())) {
                // A plain logout code logs out without a toast.
                AppUtils.logout(source.profile);
            } else {
                try {
                    // Both status and error are required. A missing key or non-JSON text makes
                    // org.json throw, and the catch then shows the no-response toast.
                    JSONObject mainObject = new JSONObject(res);
                    String status = mainObject.getString("status");
                    JSONArray jsonArray = mainObject.getJSONArray("error");
                    // Errors are checked before status, so a non-empty error array shows the
                    // dialog even when the status is success.
                    if (jsonArray.length() > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Entries are separated by a blank line. The separator is added before
                            // each entry after the first, even one that adds no text.
                            if (i > 0) stringBuilder.append("\n\n");
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each entry is matched in the order aadhar, pan, photo, and only the
                            // first key found is used. That entry becomes the image's message plus
                            // its width, height and size limits, so limits 800, 600 and 200 read
                            // as the width label ": 800", the height label ": 600" and the size
                            // label ": 200 KB". An entry with none of these keys adds no text.
                            if (jsonObject.has("aadhar_file")) {
                                stringBuilder.append(source.profile.getResources().getString(R.string.aadhaar_image_msg) + "\n" + source.profile.getResources().getString(R.string.width) + ": " + source.profile.aadhaarMaxWidth + " " + source.profile.getResources().getString(R.string.height) + ": " + source.profile.aadhaarMaxHeight + " " + source.profile.getResources().getString(R.string.size) + ": " + source.profile.aadhaarMaxKb + " KB");
                            } else if (jsonObject.has("pan_file")) {
                                stringBuilder.append(source.profile.getResources().getString(R.string.pan_image_msg) + "\n" + source.profile.getResources().getString(R.string.width) + ": " + source.profile.panMaxWidth + " " + source.profile.getResources().getString(R.string.height) + ": " + source.profile.panMaxHeight + " " + source.profile.getResources().getString(R.string.size) + ": " + source.profile.panMaxKb + " KB");
                            } else if (jsonObject.has("photo_file")) {
                                stringBuilder.append(source.profile.getResources().getString(R.string.photo_image_msg) + "\n" + source.profile.getResources().getString(R.string.width) + ": " + source.profile.photoMaxWidth + " " + source.profile.getResources().getString(R.string.height) + ": " + source.profile.photoMaxHeight + " " + source.profile.getResources().getString(R.string.size) + ": " + source.profile.photoMaxKb + " KB");
                            }
                        }
                        // One dialog, after the loop, holds all the messages.
                        new ConfirmDialog(source.profile, source.profile.getResources().getString(R.string.error), stringBuilder.toString(), false,
                                new DialogButton(source.profile.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new EKYCErrorOkListener()),
                                new DialogButton(source.profile.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new EKYCErrorCancelListener())
                        ).show();
                    } else if (status.equals(ResultCodes.SUCCESS.toString())) {
                        // In the KYC view a success does not close the screen. Instead it submits
                        // a follow-up request whose only parameter is the encrypted text of the
                        // screen's requestType.
                        if (source.profile.isKycView) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("request_type", AppUtils.encrypt(source.profile.requestType.toString()));
                            new RequestCallbackHandler(source.profile, source.profile, params, source.profile, true, 0).submit();
                        } else {
                            // Outside the KYC view a success shows a toast and finishes the
                            // screen.
                            AppUtils.showToast(source.profile, source.profile.getResources().getString(R.string.profile_updated_successfully));
                            source.profile.finish();
                        }
                    } else {
                        AppUtils.showToast(source.profile, source.profile.getResources().getString(R.string.profile_update_failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(source.profile, source.profile.getResources().getString(R.string.no_response));
                }
            }
        } else {
            // Logs the update URL and the body that would not decrypt before recording the
            // exception, so the report carries both.
            FirebaseCrashlytics.getInstance().log(ApiUrls.updateProfileUrl);
            FirebaseCrashlytics.getInstance().log(result);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            new ConfirmDialog(source.profile, source.profile.getResources().getString(R.string.error), source.profile.getResources().getString(R.string.error_msg), false,
                    new DialogButton(source.profile.getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new EKYCDecryptionOkListener()),
                    new DialogButton(source.profile.getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new EKYCDecryptionCancelListener())
            ).show();
        }
    }

    /**
     * Holder giving access to the Profile activity, its progress dialog and its image size limits.
     */
    public final Profile.ProgressDialogHolder source;

    public ProfileUpdateResponseListener(Profile.ProgressDialogHolder source) {
        this.source = source;
    }
}
