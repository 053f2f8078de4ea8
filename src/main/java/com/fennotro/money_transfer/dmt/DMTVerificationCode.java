/*
 * Screen where the user enters a six-digit OTP for a money-transfer sender, typed with an in-app
 * keyboard wired to the OtpView. onCreate reads the mobile number, reference number and sender
 * name from the launching Intent and starts a 60-second countdown before the resend link appears.
 * verifyOtp sends the code together with the reference number, and onResendCodeClick asks for a
 * new code. Both requests report to the same onResult, so requestType records which one was sent
 * last. A verified OTP moves on to the beneficiaries screen.
 */
package com.fennotro.money_transfer.dmt;

import com.fennotro.TouchConsumer;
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
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;

public class DMTVerificationCode extends AppCompatActivity implements ResultCallback, ResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;

    public String mobileNumber, senderName, referenceNumber;
    public TextView messageText, resendText, counterText;
    public LinearLayout resendLayout;
    private CountDownTimer resendTimer;

    /**
     * Countdown length in milliseconds: 60000 gives the 60 seconds shown in the counter, and
     * onFinish divides it by 1000 to reset the label to 60.
     */
    public final Long resendTimeoutMillis = 60000L;
    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * Stays 0 until a request is sent; onResult compares it with requestTypeVerify and
     * requestTypeResend, and a reply that arrives while it is still 0 matches neither and is
     * ignored.
     */
    public Integer requestType = 0;
    public final Integer requestTypeVerify = 1;
    public final Integer requestTypeResend = 2;

    @Override
    public final void onResult(Boolean isCompleted) {
        if (isCompleted) {
            verifyOtp();
        }
    }

    public static final int zero = 0;

    public final void verifyOtp() {
        Boolean isValid = true;

        // Rejects blank input and any trimmed length other than six. For example, "12345" shows a
        // toast and refocuses the field without sending anything.
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }


        if (isValid) {
            // Set before sending so that onResult reads the reply as a verification result.
            requestType = requestTypeVerify;
            HashMap<String, String> params = new HashMap<>();
            params.put("reference_number", AppUtils.encrypt(referenceNumber));
            params.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));

            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.VERIFY_DMT_OTP, params, this, true);
            task.send();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageText = findViewById(R.id.tvMessage);
        resendText = findViewById(R.id.tvResendCode);
        counterText = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        otpView.setOnTouchListener(new TouchConsumer());
        // The system keyboard is bypassed: touches on the OtpView are consumed, and its input
        // connection is handed to the in-app keyboard, which types into it.
        InputConnection ic = FormFields.openInputConnection(otpView);
        keyboard.setInputConnection(ic);

        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // All three extras must be present. If any is missing, none are read, the message keeps
        // its layout text and the three fields stay null.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferenceNumber") &&
                intent.hasExtra("SenderName")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referenceNumber = intent.getStringExtra("ReferenceNumber");
            messageText.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
            senderName = intent.getStringExtra("SenderName");
        }

        // Filling every OTP box triggers verification, just as a keyboard submit does.
        otpView.setOtpCompletionListener(() -> verifyOtp());

        startResendTimer();
    }

    public void onResendCodeClick(View view) {
        requestType = requestTypeResend;
        HashMap<String, String> params = new HashMap<>();
        // The resend request sends the reference number under the key ref_id, while verification
        // uses reference_number.
        params.put("ref_id", AppUtils.encrypt(referenceNumber));
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.RESEND_DMT_OTP, params, this, true);
        task.send();
    }

    @Override
    public final void onResult(String result, boolean flag) {
        // Only replies with flag false are handled; any other reply is dropped without feedback.
        if (!flag) {
            try {
                if (requestType.compareTo(requestTypeVerify) == zero) {
                    final JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);
                    // On success the mobile number and sender name are passed on, and this
                    // activity finishes so that back does not return to the OTP entry.
                    if (status.equals(ResultCodes.OTP_VERIFIED.toString())) {
                        Intent intent = new Intent(this, DMTBeneficiaries.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("SenderName", senderName);
                        startActivity(intent);
                        finish();
                    } else if (status.equals(ResultCodes.INVALID_OTP.toString()) ||
                            status.equals(ResultCodes.OTP_FAILED.toString())){
                        // A rejected or failed OTP clears the boxes for a fresh attempt.
                        otpView.setText("");
                    }
                } else if (requestType.compareTo(requestTypeResend) == zero) {
                    final JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);

                    if (status.equals(ResultCodes.OTP_RESENT.toString())) {
                        // A successful resend restarts the countdown and hides the resend link
                        // again.
                        startResendTimer();
                    } else if (status.equals(ResultCodes.OTP_RESEND_FAILED.toString())) {

                    }
                }
            } catch (Exception e) {
                // A reply that is not JSON, or one missing the status or message key, ends up here
                // and is only logged.
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the resend link and shows the counter until the timer ends. It ticks every 1000 ms and
     * shows whole seconds left, so 42500 ms remaining shows 42.
     */
    public final void startResendTimer() {
        resendText.setVisibility(View.GONE);
        resendLayout.setVisibility(View.VISIBLE);
        counterText.setText("60");
        resendTimer = new CountDownTimer(resendTimeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                counterText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                counterText.setText(String.valueOf(resendTimeoutMillis / 1000));
                resendLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps the timer from updating views after the activity is destroyed.
        if (resendTimer != null) resendTimer.cancel();
        super.onDestroy();
    }
}
