/*
 * Handles the edit-member response. It dismisses the shared progress dialog, decrypts the raw body
 * and decides what the user sees. Plain result codes are checked first: they open the PIN screen,
 * log the user out or show a message. Any other body is parsed as JSON with "status" and "error"
 * keys. A non-empty error array is shown in a confirm dialog, and success closes the screen. A
 * body that fails to decrypt is logged to Crashlytics and reported in an error dialog.
 */
package com.fennotro.other_services;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;

import com.android.volley.Response;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCodes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import dialog.ConfirmDialog;
import dialogmodel.DialogButton;
import com.android.volley.NetworkResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EditMemberResponseListener implements Response.Listener {
    public final EditMember.ProgressDialogHolder task;

    public EditMemberResponseListener(EditMember.ProgressDialogHolder progressDialogHolder) {
        this.task = progressDialogHolder;
    }

    @Override
    public final void onResponse(Object result) {
        NetworkResponse response = (NetworkResponse) result;
        EditMember.ProgressDialogHolder task = this.task;
        Dialog progressDialog = task.dialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                task.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The bytes are turned into a String with the platform default charset before decryption.
        String body = new String(response.data);
        String decrypted = AppUtils.decrypt(body);
        EditMember editMember = task.editMember;
        // A null from decrypt counts as a decryption failure and is handled by the final else
        // branch.
        if (decrypted != null) {
            Resources resources;
            int messageId;
            // INVALID_REQUEST and REQUEST_REJECTED both show the invalid-request message, and
            // SOMETHING_WENT_WRONG shows its own message. These checks run before JSON parsing, so
            // a plain code string never reaches the parser.
            if (!decrypted.equals(ResultCodes.INVALID_REQUEST.toString()) && !decrypted.equals(ResultCodes.REQUEST_REJECTED.toString())) {
                if (!decrypted.equals(ResultCodes.SOMETHING_WENT_WRONG.toString())) {
                    // The PIN, password, deactivation and session codes each return early, which
                    // skips the shared message at the end. All of them except PIN_REQUIRED log the
                    // user out.
                    if (decrypted.equals(ResultCodes.PIN_REQUIRED.toString())) {
                        editMember.startActivity(new Intent(editMember, EnterPIN.class));
                        return;
                    }
                    if (decrypted.equals(ResultCodes.INVALID_PASSWORD.toString())) {
                        AppUtils.showMessage(editMember, editMember.getResources().getString(R.string.invalid_password));
                        AppUtils.logout(editMember);
                        return;
                    }
                    if (decrypted.equals(ResultCodes.ACCOUNT_DEACTIVATED.toString())) {
                        AppUtils.showMessage(editMember, editMember.getResources().getString(R.string.your_account_has_been_deactivated));
                        AppUtils.logout(editMember);
                        return;
                    }
                    if (decrypted.equals(ResultCodes.SESSION_EXPIRED.toString())) {
                        AppUtils.logout(editMember);
                        return;
                    }
                    try {
                        // Both "status" and "error" must be present. A missing key, a body that is
                        // not JSON or any other exception here ends in the no-response message.
                        JSONObject object = new JSONObject(decrypted);
                        String status = object.getString("status");
                        JSONArray errors = object.getJSONArray("error");
                        // Errors take priority over status. Each error object is shown as its JSON
                        // text on its own line, so two errors give two lines, and the status is
                        // then ignored.
                        if (errors.length() > 0) {
                            StringBuilder builder = new StringBuilder();
                            for (int i = 0; i < errors.length(); i++) {
                                if (i > 0) {
                                    builder.append("\n");
                                }
                                builder.append(errors.getJSONObject(i).toString());
                            }
                            String title = editMember.getResources().getString(R.string.error);
                            String message = builder.toString();
                            String okText = editMember.getResources().getString(R.string.ok);
                            EditMemberOkAction okAction = new EditMemberOkAction();
                            DialogButton okButton = new DialogButton(okText, R.drawable.ic_baseline_check_30, okAction);
                            String cancelText = editMember.getResources().getString(R.string.cancel);
                            EditMemberCancelAction cancelAction = new EditMemberCancelAction();
                            DialogButton cancelButton = new DialogButton(cancelText, R.drawable.ic_baseline_close_24, cancelAction);
                            new ConfirmDialog(editMember, title, message, false, okButton, cancelButton).show();
                            return;
                        }
                        // A status other than SUCCESS or FAILED returns without any message.
                        if (status.equals(ResultCodes.SUCCESS.toString())) {
                            AppUtils.showMessage(editMember, editMember.getResources().getString(R.string.member_updated_successfully));
                            editMember.finish();
                            return;
                        }
                        if (status.equals(ResultCodes.FAILED.toString())) {
                            AppUtils.showMessage(editMember, editMember.getResources().getString(R.string.failed_to_update_member));
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        resources = editMember.getResources();
                        messageId = R.string.no_response;
                    }
                } else {
                    resources = editMember.getResources();
                    messageId = R.string.something_went_wrong;
                }
            } else {
                resources = editMember.getResources();
                messageId = R.string.invalid_request;
            }
            // Reached only from the three branches that set resources and messageId.
            AppUtils.showMessage(editMember, resources.getString(messageId));
        } else {
            // The endpoint and the body that failed to decrypt are logged before the exception is
            // recorded, so they accompany that Crashlytics report.
            FirebaseCrashlytics.getInstance().log(ApiUrls.EDIT_MEMBER);
            FirebaseCrashlytics.getInstance().log(body);
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
            String title = editMember.getResources().getString(R.string.error);
            String message = editMember.getResources().getString(R.string.error_msg);
            String okText = editMember.getResources().getString(R.string.ok);
            DecryptErrorOkAction okAction = new DecryptErrorOkAction();
            DialogButton okButton = new DialogButton(okText, R.drawable.ic_baseline_check_30, okAction);
            String cancelText = editMember.getResources().getString(R.string.cancel);
            DecryptErrorCancelAction cancelAction = new DecryptErrorCancelAction();
            DialogButton cancelButton = new DialogButton(cancelText, R.drawable.ic_baseline_close_24, cancelAction);
            new ConfirmDialog(editMember, title, message, false, okButton, cancelButton).show();
        }
    }
}
