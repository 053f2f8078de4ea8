/*
 * Changes the account password. onChangePasswordClick validates three fields in a fixed order,
 * then posts the old and new passwords encrypted to the change-password endpoint. onResult maps
 * the server's result code to a message. A successful change closes the screen and logs the user
 * out, so they must sign in again.
 */
package com.fennotro.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import java.util.HashMap;

public class ChangePassword extends AppCompatActivity implements ResponseListener {

    public TextInputEditText existingPasswordInput, newPasswordInput, confirmPasswordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        existingPasswordInput = findViewById(R.id.txtExistingPassword);
        newPasswordInput = findViewById(R.id.txtNewPassword);
        confirmPasswordInput = findViewById(R.id.txtConfirmPassword);

        Button changePasswordButton = findViewById(R.id.btnChangePassword);

        ViewUtils.styleButton(changePasswordButton);
    }

    /**
     * Checks stop at the first failure. Empty fields are checked first, then the match with the
     * confirmation, then reuse of the old password, and length last, so a short password that also
     * mismatches reports the mismatch.
     */
    public void onChangePasswordClick(View v) {
        Boolean cancel = false;
        View focusView = null;

        if (FormFields.trimmedTextEquals(existingPasswordInput, "")) {

            cancel = true;
            existingPasswordInput.setError(getResources().getString(R.string.please_enter_existing_password));
            focusView = existingPasswordInput;
            focusView.requestFocus();

        }  else if (FormFields.trimmedTextEquals(newPasswordInput, "")) {
            cancel = true;
            newPasswordInput.setError(getResources().getString(R.string.please_enter_new_password));
            focusView = newPasswordInput;
            focusView.requestFocus();

        } else if (FormFields.trimmedTextEquals(confirmPasswordInput, "")) {

            cancel = true;
            confirmPasswordInput.setError(getResources().getString(R.string.please_enter_confirm_password));
            focusView = confirmPasswordInput;
            focusView.requestFocus();

        } else if(!FormFields.trimmedText(newPasswordInput).equals(confirmPasswordInput.getText().toString().trim())) {

            // Mismatch and reuse errors are shown as toasts rather than field errors, so focus is
            // not moved.
            cancel = true;

            AppUtils.showToast(ChangePassword.this, getResources().getString(R.string.new_password_and_confirm_password_do_not_match));
        } else if(FormFields.trimmedText(newPasswordInput).equals(existingPasswordInput.getText().toString().trim())) {

            cancel = true;

            AppUtils.showToast(ChangePassword.this, getResources().getString(R.string.same_password));
        } else if(FormFields.trimmedLength(newPasswordInput) < 8) {
            cancel = true;
            newPasswordInput.setError(getResources().getString(R.string.new_password_validation));
            focusView = newPasswordInput;
            focusView.requestFocus();
        }

        if (!cancel) {

            HashMap<String, String> postData = new HashMap<>();

            FormFields.putEncryptedText(existingPasswordInput, postData, "old_password");

            // The new password is trimmed before encryption, the same way it was when validated.
            postData.put("new_password", AppUtils.encrypt(newPasswordInput.getText().toString().trim()));

            ApiRequestTask task = new ApiRequestTask(ChangePassword.this, this, ApiUrls.CHANGE_PASSWORD, postData, this, true);

            task.send();
        }
    }

    @Override
    public void onResult(String result, boolean flag) {
        // Replies with flag set are ignored here, and codes other than the four below produce no
        // message.
        if(!flag) {
            if(result.equals(ResultCodes.INVALID_OLD_PASSWORD.toString())) {
                AppUtils.showToast(ChangePassword.this, getResources().getString(R.string.invalid_old_password));
            } else if(result.equals(ResultCodes.PASSWORD_CHANGED.toString())) {
                AppUtils.showToast(ChangePassword.this, getResources().getString(R.string.password_changed_successfully));
                finish();
                // finish only schedules the close, so logout still runs afterwards with this
                // activity as its context.
                AppUtils.logout(ChangePassword.this);
            } else if(result.equals(ResultCodes.CUSTOMER_NOT_FOUND.toString())) {
                AppUtils.showToast(ChangePassword.this, getResources().getString(R.string.customer_not_found));
            } else if(result.equals(ResultCodes.PASSWORD_CHANGE_FAILED.toString())) {
                AppUtils.showToast(ChangePassword.this, getResources().getString(R.string.unable_to_change_password));
            }
        }
    }
}
