package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.HashMap;

/**
 * Sets a new password for the mobile number passed in the MobileNumber extra.
 */
public class ForgotPassword extends AppCompatActivity implements ResponseListener {

    public EditText newPasswordView, confirmPasswordView;
    public Button setPasswordButton;
    /**
     * Stays empty when the extra is missing, and the empty value is still sent.
     */
    public String mobileNumber = "";

    /**
     * Initializes the forgot password screen and loads the mobile number if provided.
     *
     * <p>
     * Sets up input fields and the set password button
     * and passes the button to {@link ViewUtils#setup(View...)}.
     * </p>
     *
     * @param savedInstanceState previously saved state of the activity, if available
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        newPasswordView = findViewById(R.id.txtNewPassword);
        confirmPasswordView = findViewById(R.id.txtConfirmPassword);
        setPasswordButton = findViewById(R.id.btnSetPassword);

        Intent it = getIntent();
        if (it.hasExtra("MobileNumber")) {
            mobileNumber = it.getStringExtra("MobileNumber");
        }
        ViewUtils.setup(setPasswordButton);

    }

    /**
     * Validates user input and submits a request to set a new password.
     *
     * <p>
     * Performs the following validations:
     * <ul>
     *   <li>New password field must not be empty</li>
     *   <li>Confirm password field must not be empty</li>
     *   <li>Both new and confirm passwords must match</li>
     *   <li>Password must contain at least 8 characters</li>
     * </ul>
     * </p>
     *
     * <p>
     * If all validations pass, sends a {@link HashMap} containing encrypted mobile number
     * and new password to {@link ApiRequestTask}.
     * </p>
     *
     * @param view the clicked view
     */
    public void onSetPasswordClick(View view) {
        Boolean cancel = false;
        View focusView = null;

        // Checks run in order and stop at the first failure, so only one error shows at a time.
        if (FormFields.trimmedTextEquals(newPasswordView, "")) {
            cancel = true;
            newPasswordView.setError(getResources().getString(R.string.please_enter_new_password));
            focusView = newPasswordView;
        } else if (FormFields.trimmedTextEquals(confirmPasswordView, "")) {
            cancel = true;
            confirmPasswordView.setError(getResources().getString(R.string.please_enter_confirm_password));
            focusView = confirmPasswordView;
        } else if (!FormFields.trimmedText(newPasswordView).equals(confirmPasswordView.getText().toString().trim())) {
            cancel = true;
            AppUtils.showToast(ForgotPassword.this, getResources().getString(R.string.new_password_and_confirm_password_do_not_match));
        } else if (FormFields.trimmedLength(newPasswordView) < 8) {
            cancel = true;
            newPasswordView.setError(getResources().getString(R.string.new_password_validation));
            focusView = newPasswordView;
        }

        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("mobile_number", AppUtils.encrypt(mobileNumber));
            // The trimmed value is sent, the same value that was checked above.
            data.put("new_password", AppUtils.encrypt(newPasswordView.getText().toString().trim()));
            ApiRequestTask task = new ApiRequestTask(ForgotPassword.this, ForgotPassword.this, ApiUrls.SET_PASSWORD, data, ForgotPassword.this, true);
            task.send();
        }
    }

    @Override
    public void onResult(String result, boolean flag) {
        if (!flag) {
            // Only "1" closes the screen; "2" shows an error, and any other reply, or a set flag,
            // changes nothing.
            if (result.equals("1")) {
                AppUtils.showToast(ForgotPassword.this, getResources().getString(R.string.password_set_successfully));
                finish();
            } else if (result.equals("2")) {
                AppUtils.showToast(ForgotPassword.this, getResources().getString(R.string.unable_to_set_password));
            }
        }
    }
}
