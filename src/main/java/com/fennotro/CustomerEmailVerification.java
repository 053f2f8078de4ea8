/*
 * Collects the user's email during sign-up and drives a short chain of server calls keyed by
 * currentState. onSendClick validates the field and sends the encrypted email to the email-check
 * URL in sendOtpState. A NEW_USER reply leads to sendEmailOtp, which switches to checkEmailState
 * and asks for an email OTP. In that state, any reply other than the codes "0" to "3" is taken as
 * the OTP. It is passed to CustomerVerifyEmailOTP with the mobile number and refer code carried
 * over from the launching intent. Because onResult branches on currentState, each request must set
 * it before sending.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomerEmailVerification extends AppCompatActivity implements ResponseListener {

    public String mobileNumber = "";
    public EditText emailField;
    public Button sendButton;

    /**
     * Starts at 0, which matches none of the three states below, so onResult ignores a reply until
     * a request has set the state.
     */
    public Integer currentState = 0;
    public final Integer checkEmailState = 3;
    public final Integer sendOtpState = 4;
    public final Integer checkEmailVerificationState = 1;

    public String referCode = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_email_verification);

        emailField = findViewById(R.id.txtEmailID);
        sendButton = findViewById(R.id.btnSend);

        Intent intent = getIntent();
        // Both extras must be present. If only one is, neither is read and both fields keep their
        // empty defaults.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
        }

        ViewUtils.applyRipple(sendButton);
    }

    public void onSendClick(View view) {
        Boolean isReadyToSend = true;

        if (FormFields.trimmedTextEquals(emailField, "")) {
            isReadyToSend = false;
            emailField.setError(getResources().getString(R.string.please_enter_email_id));
            emailField.requestFocus();
        } else {
            // Reached only when the field is not empty. It matches the trimmed text against
            // Android's EMAIL_ADDRESS pattern, so for example "abc" is rejected.
            if (!FormFields.trimmedTextEquals(emailField, "") && !Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                isReadyToSend = false;
                emailField.setError(getResources().getString(R.string.please_enter_valid_email_id));
                emailField.requestFocus();
            }
        }

        if (isReadyToSend) {
            HashMap<String, String> map = new HashMap<>();
            // The email is stored encrypted under "email", the same key that sendEmailOtp uses.
            FormFields.putEncryptedText(emailField, map, "email");

            // Set before sending so that onResult reads the reply as a new-user or existing-user
            // code.
            currentState = sendOtpState;
            new ApiRequestTask(this, CustomerEmailVerification.this, ApiUrls.EMAIL_CHECK, map, this, true).send();
        }
    }

    @Override
    public final void onResult(String result, boolean hasError) {
        if (!hasError) {
            // compareTo compares the Integer values; using == on the boxed fields would compare
            // object references instead.
            if (currentState.compareTo(checkEmailState) == 0) {
                // Replies "0" to "3" are error codes shown as toasts; any other text is the OTP
                // itself.
                if (result.equals("0")) {
                    AppUtils.showToast(CustomerEmailVerification.this, getResources().getString(R.string.regenerate_otp));
                } else if (result.equals("1")) {
                    AppUtils.showToast(CustomerEmailVerification.this, getResources().getString(R.string.please_enter_valid_email_id));
                } else if (result.equals("2")) {
                    AppUtils.showToast(CustomerEmailVerification.this, getResources().getString(R.string.please_enter_email_id));
                } else if (result.equals("3")) {
                    AppUtils.showToast(CustomerEmailVerification.this, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    Intent intent = new Intent(CustomerEmailVerification.this, CustomerVerifyEmailOTP.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    intent.putExtra("EmailID", emailField.getText().toString().trim());
                    intent.putExtra("OTP", result);
                    intent.putExtra("ReferCode", referCode);
                    startActivity(intent);
                    finish();
                }
            } else if (currentState.compareTo(sendOtpState) == 0) {
                // A reply that matches neither code shows nothing and leaves the state unchanged.
                if (result.equals(ResultCodes.NEW_USER.toString())) {
                    sendEmailOtp();
                } else if (result.equals(ResultCodes.EXISTING_USER.toString())) {
                    AppUtils.showToast(CustomerEmailVerification.this, getResources().getString(R.string.email_id_already_exists));
                }
            } else if (currentState.compareTo(checkEmailVerificationState) == 0) {
                // Expects JSON such as {"email_verification": "1"}. A value of "1" requests an
                // email OTP; any other value goes straight to Registration with the email filled
                // in.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String emailVerificationStatus = jsonObject.getString("email_verification");
                    if (emailVerificationStatus.equals("1")) {
                        sendEmailOtp();
                    } else {
                        Intent intent = new Intent(CustomerEmailVerification.this, Registration.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("EmailID", emailField.getText().toString().trim());
                        intent.putExtra("ReferCode", referCode);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the same field and map key as onSendClick. Moving to checkEmailState routes the OTP
     * reply to the code-checking branch of onResult.
     */
    public final void sendEmailOtp() {
        HashMap<String, String> map = new HashMap<>();
        FormFields.putEncryptedText(emailField, map, "email");
        currentState = checkEmailState;
        new ApiRequestTask(this, CustomerEmailVerification.this, ApiUrls.EMAIL_OTP, map, this, true).send();
    }

}
