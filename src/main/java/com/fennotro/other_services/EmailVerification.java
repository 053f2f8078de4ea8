/*
 * Collects an email address and asks the server whether it is already registered. If it is not,
 * the screen requests an OTP and moves on to VerifyEmailOTP. Every request reports to the single
 * onResult, so requestState is set just before each send to tell onResult which reply it is
 * reading. The mobile number from the launching intent is forwarded to the next screen along with
 * the trimmed email.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class EmailVerification extends AppCompatActivity implements ResponseListener {

    public EditText emailInput;
    public Button sendButton;

    /**
     * Empty unless the launching intent supplies "MobileNumber". It is passed on unchanged to
     * VerifyEmailOTP or MemberRegistration.
     */
    public String MobileNumber = "";
    // Tells which request the next response belongs to
    public Integer requestState = 0;

    /**
     * These are the values onResult compares requestState against, one per expected reply. The
     * starting value 0 matches none of them, so a reply arriving in that state is ignored.
     */
    public final Integer stateVerifyOtp = 3;
    public final Integer stateCheckEmail = 4;
    public final Integer stateCheckDt = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);

        emailInput = findViewById(R.id.txtEmailID);
        sendButton = findViewById(R.id.btnSend);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            MobileNumber = intent.getStringExtra("MobileNumber");
        }

        ViewUtils.setupButton(sendButton);
    }

    /**
     * Second step of the chain. It runs from onResult once the email is known to be unregistered,
     * or when dt_email_verification is "1", and sends the same encrypted email to the OTP
     * endpoint.
     */
    public final void sendOtp() {
        HashMap<String, String> hmParams = new HashMap<>();
        FormFields.putEncryptedText(emailInput, hmParams, "email");

        // Set before sending, so onResult reads the reply as an OTP answer.
        requestState = stateVerifyOtp;

        ApiRequestTask volleyRequest = new ApiRequestTask(this, this, ApiUrls.SEND_OTP, hmParams, this, true);
        volleyRequest.send();
    }

    /**
     * Checks run in order: first blank input, then address format against Patterns.EMAIL_ADDRESS,
     * both on trimmed text. Surrounding spaces do not fail the format check. Only input passing
     * both checks starts the registration check.
     */
    public void onSendClick(View view) {
        Boolean isVerified = true;

        if (FormFields.trimmedTextEquals(emailInput, "")) {
            isVerified = false;
            emailInput.setError(getResources().getString(R.string.please_enter_email_id));
            emailInput.requestFocus();
        } else if (!FormFields.trimmedTextEquals(emailInput, "")) {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                isVerified = false;
                emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                emailInput.requestFocus();
            }
        }

        if (isVerified) {
            HashMap<String, String> hmParams = new HashMap<>();
            FormFields.putEncryptedText(emailInput, hmParams, "email");

            // Must be set before send, so onResult routes the reply to the registration check.
            requestState = stateCheckEmail;

            ApiRequestTask volleyRequest = new ApiRequestTask(this, this, ApiUrls.CHECK_EMAIL, hmParams, this, true);
            volleyRequest.send();
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Error responses are ignored, which leaves the user on this screen to try again.
        if (!isError) {
            if (requestState.compareTo(stateVerifyOtp) == 0) {
                // The OTP endpoint answers "0" to "3" on failure, and each code is shown as a
                // toast. Any other reply is taken as the OTP itself and passed to VerifyEmailOTP,
                // after which this screen finishes.
                if (result.equals("0")) {
                    AppUtils.showToast(this, getResources().getString(R.string.regenerate_otp));
                } else if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_email_id));
                } else if (result.equals("2")) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_email_id));
                } else if (result.equals("3")) {
                    AppUtils.showToast(this, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    Intent intent = new Intent(this, VerifyEmailOTP.class);
                    intent.putExtra("MobileNumber", MobileNumber);
                    intent.putExtra("EmailID", emailInput.getText().toString().trim());
                    intent.putExtra("OTP", result);
                    startActivity(intent);
                    finish();
                }
            } else if (requestState.compareTo(stateCheckEmail) == 0) {
                // Only these two codes are handled; any other reply leaves the screen unchanged.
                if (result.equals(ResultCodes.EMAIL_NOT_REGISTERED.toString())) {
                    sendOtp();
                } else if (result.equals(ResultCodes.EMAIL_ALREADY_EXISTS.toString())) {
                    AppUtils.showToast(this,getResources().getString(R.string.email_id_already_exists));
                }
            } else if(requestState.compareTo(stateCheckDt) == 0){
                try {
                    // Expects an object with dt_email_verification. The value "1" sends an OTP
                    // first; any other value skips verification and opens MemberRegistration
                    // directly. A parse failure or missing key is caught, and nothing else
                    // happens.
                    JSONObject jsonObject = new JSONObject(result);
                    String dt_email_verification = jsonObject.getString("dt_email_verification");
                    if (dt_email_verification.equals("1")) {
                        sendOtp();
                    } else {
                        Intent intent = new Intent(EmailVerification.this, MemberRegistration.class);
                        intent.putExtra("MobileNumber", MobileNumber);
                        intent.putExtra("EmailID", emailInput.getText().toString().trim());
                        startActivity(intent);
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
