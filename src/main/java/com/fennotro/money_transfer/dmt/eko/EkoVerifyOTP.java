/*
 * Verifies a six-digit one-time code for a mobile number and offers a new code after a one-minute
 * countdown. The code is typed on an in-app keyboard wired to the OTP field, and both filling the
 * field and submitting from the keyboard call verifyOtp. Verify and resend replies share one
 * handler, which tells them apart by requestType, set just before each request is sent. A
 * successful verify, or a resend answered with status 1, returns RESULT_OK and closes; a
 * successful resend stores the new reference id and restarts the countdown.
 */
package com.fennotro.money_transfer.dmt.eko;

import com.fennotro.TouchConsumer;
import otp.OtpCompletionListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OtpView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCallback;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EkoVerifyOTP extends AppCompatActivity implements ResultCallback, ResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView, resendView, counterView;
    public LinearLayout resendLayout;
    /**
     * Kept so that a restart or onDestroy can cancel the running countdown.
     */
    private CountDownTimer resendTimer;

    /**
     * refId starts empty and is replaced from the launching intent and after each successful
     * resend; verify always sends the current value.
     */
    public String mobileNumber, refId = "";
    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * 1 × 60 × 1000 = 60,000 ms, which onFinish shows as 60 seconds.
     */
    public final Long timeoutMillis = 1 * 60 * 1000L;    // Set Timer 1 minute

    /**
     * Records which request was sent last so onResult knows how to read the reply; 0 means none
     * has been sent yet.
     */
    public Integer requestType = 0;
    public final Integer verifyRequest = 1;
    public final Integer resendRequest = 2;

    public Boolean isMobileVerification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_verify_otp);

        // Get UI
        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        // Touches on the OTP field go to TouchConsumer; text reaches the field from the in-app
        // keyboard through the connection below.
        otpView.setOnTouchListener(new TouchConsumer());

        // Set input connection to keyboard view
        InputConnection ic = FormFields.openInputConnection(otpView);
        // The keyboard writes into the OTP field through this connection. Its submit action
        // reaches onResult(Boolean) because this activity is the ResultCallback.
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // Get Extra
        Intent intent = getIntent();
        // Both extras are needed. Without them mobileNumber stays null, refId stays empty and the
        // message text is not set.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("otp_ref_id")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            refId = intent.getStringExtra("otp_ref_id");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);

            // This flag only changes which class the result intent names when a resend is answered
            // with status 1.
            if (intent.hasExtra("isMobileVerification")) {
                isMobileVerification = intent.getBooleanExtra("isMobileVerification", false);
            }
        }

        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyOtp();
            }
        });

        startResendTimer();
    }

    public void verifyOtp() {
        Boolean valid = true;
        // Require a non-empty six digit code
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            valid = false;
            AppUtils.showToast(EkoVerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (valid) {
            requestType = verifyRequest;
            HashMap<String, String> params = new HashMap<>();
            // The mobile number, the trimmed code and the reference id are each passed through
            // AppUtils.encrypt before sending.
            params.put("mobile_number", AppUtils.encrypt(mobileNumber));
            params.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));
            params.put("ref_no", AppUtils.encrypt(refId));

            ApiRequestTask task = new ApiRequestTask(this, EkoVerifyOTP.this, ApiUrls.EKO_VERIFY_OTP, params, EkoVerifyOTP.this, true);
            task.send();
        }
    }

    /**
     * Runs on open and after each successful resend. Each call cancels any earlier timer
     * before starting a new one.
     */
    public void startResendTimer() {
        resendView.setVisibility(View.GONE);

        // Set View to Visible
        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText("60");

        if (resendTimer != null) resendTimer.cancel();
        // Ticks every 1000 ms and truncates the remainder; for example, 42,300 ms left shows as
        // 42.
        resendTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                counterView.setText(String.valueOf(millisUntilFinished / 1000L));
            }

            @Override
            public void onFinish() {
                // Shows 60 (60,000 / 1000), then hides the counter and reveals the resend option.
                counterView.setText(String.valueOf((timeoutMillis / 1000L)));
                stopResendTimer();
            }
        }.start();
    }

    // Shows the resend option once the countdown ends
    private void stopResendTimer() {
        // Set View Visibility
        resendLayout.setVisibility(View.GONE);
        resendView.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View so it can act as a click handler. It sends only the encrypted mobile number;
     * the reply is read in the resendRequest branch of onResult.
     */
    public void onResendCodeClick(View v) {
        requestType = resendRequest;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encrypt(mobileNumber));

        ApiRequestTask task = new ApiRequestTask(this, EkoVerifyOTP.this, ApiUrls.EKO_RESEND_OTP, params, EkoVerifyOTP.this, true);
        task.send();
    }

    @Override
    public void onResult(String response, boolean isException) {
        if (!isException) {
            // requestType was set just before the request went out, so it tells which endpoint
            // this reply answers.
            if (requestType.compareTo(verifyRequest) == 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String status = responseObject.getString("status");
                    String message = responseObject.getString("message");

                    // Status 2 means the code was accepted: RESULT_OK goes to the caller and the
                    // screen closes. Status 1 only shows the message, leaving the screen open for
                    // another try.
                    if (status.equals("2")) {
                        AppUtils.showToast(this, message);
                        setResult(RESULT_OK, new Intent(EkoVerifyOTP.this, EkoCustomerRegistration.class));
                        finish();
                    } else if (status.equals("1")) {
                        AppUtils.showToast(this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(resendRequest) == 0) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    String status = responseObject.getString("status");
                    String message = responseObject.getString("message");

                    // Status 2 means a new code was sent. The returned otp_ref_id replaces refId
                    // so the next verify uses it, and the countdown starts again.
                    if (status.equals("2")) {
                        AppUtils.showToast(this, message);
                        JSONObject object = responseObject.getJSONObject("data");
                        refId = object.getString("otp_ref_id");
                        startResendTimer();
                    } else if (status.equals("1")) {
                        AppUtils.showToast(this, message);
                        // The result intent names the mobile verification screen when
                        // isMobileVerification is true, and the registration screen otherwise.
                        setResult(RESULT_OK, isMobileVerification ? new Intent(EkoVerifyOTP.this, EkoMobileVerification.class) : new Intent(EkoVerifyOTP.this, EkoCustomerRegistration.class));
                        finish();
                    } else if (status.equals("3")) {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it cannot tick against the views of a destroyed activity.
        if (resendTimer != null) resendTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onResult(Boolean confirmed) {
        if (confirmed)
            verifyOtp();
    }
}
