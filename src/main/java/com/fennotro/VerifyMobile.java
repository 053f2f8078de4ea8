/*
 * Collects a ten-digit mobile number and asks the server whether an account exists for it. On a
 * registered reply it moves to VerifyOTP with the number. onSendClick validates the input, sets
 * currentRequest and posts the encrypted number. onResult then branches on currentRequest to
 * decide how to read the reply, so the field must be set before each request is sent. A second
 * branch reads a JSON reply for forgotten passwords and opens VerifyMobileOTPNormal carrying the
 * returned code.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifyMobile extends AppCompatActivity implements ResponseListener {

    public EditText mobileInput;
    public Button sendButton;
    /**
     * Records which request is in flight. onResult relies on it because both requests report
     * through the same listener method.
     */
    public Integer currentRequest = 0;
    public final Integer forgotPasswordRequest = 1, accountCheckRequest = 2;

    public void onSendClick(View view) {
        Boolean result = true;
        // Checks are ordered: a blank field gets its own message before the length-and-format
        // check, so "98765" yields the valid-number message.
        if (FormFields.trimmedTextEquals(mobileInput, "")) {
            result = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else if (FormFields.trimmedLength(mobileInput) != 10 || !FormFields.isValidMobile(mobileInput)) {
            result = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
        }
        if (result) {
            HashMap<String, String> postData = new HashMap<>();
            // The number is sent encrypted under the "mobile" key.
            FormFields.putEncryptedText(mobileInput, postData, "mobile");

            // currentRequest is set before send() so that the reply is read as an account check.
            currentRequest = accountCheckRequest;
            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.CHECK_MOBILE_NUMBER, postData, this, true);
            apiRequestTask.send();
        }
    }

    @Override
    public final void onResult(String response, boolean error) {
        if (!error) {
            // compareTo compares the Integer values; == on two Integer objects would compare
            // references.
            if (currentRequest.compareTo(accountCheckRequest) == 0) {
                // Replies are matched against the string forms of the ResultCodes constants. A
                // reply matching neither constant produces no toast and no navigation.
                if (response.equals(ResultCodes.NOT_REGISTERED.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.no_account_registered_with_this_mobile_number));
                } else if (response.equals(ResultCodes.REGISTERED.toString())) {
                    Intent intent = new Intent(this, VerifyOTP.class);
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    startActivity(intent);
                    // finish() takes this screen off the back stack once the number is forwarded.
                    finish();
                }
            } else if (currentRequest.compareTo(forgotPasswordRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status of "1" carries the code forward. Any other status shows the
                    // server's message. Parse errors or missing keys are only logged.
                    if (jsonObject.getString("status").equals("1")) {
                        String otp = jsonObject.getString("otp");

                        Intent intent = new Intent(this, VerifyMobileOTPNormal.class);
                        intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                        intent.putExtra("OTP", otp);
                        intent.putExtra("isForgotPassword", true);
                        startActivity(intent);
                        finish();
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile);

        mobileInput = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check reruns after every edit and shows the error whenever isValidMobile
                // rejects the current text.
                if (!FormFields.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        ViewUtils.applyStyle(sendButton);
    }
}
