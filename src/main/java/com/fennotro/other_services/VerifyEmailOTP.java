/*
 * Checks an email code on the device. The expected OTP arrives as an intent extra, and the user
 * types digits into an OtpView on an in-app keyboard. submitOtp compares the digits with that
 * value and, on a match, opens MemberRegistration with the mobile number and email. A 60-second
 * countdown hides the resend link until it ends. A resend asks the server for a new code, which
 * replaces expectedOtp and restarts the countdown.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.mukesh.OtpView;
import com.fennotro.TouchConsumer;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import otp.OtpCompletionListener;

public class VerifyEmailOTP extends AppCompatActivity implements ResultCallback, ResponseListener {
    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendOtpText, countText;

    /**
     * expectedOtp starts as the code passed in and is replaced by each code a resend returns.
     */
    public String mobileNumber = "", expectedOtp = "", emailId = "";
    public final Long timeoutMillis = 60000L;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email_o_t_p);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendOtpText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        Intent intent = getIntent();
        // All three extras must be present, or none is read and every field keeps its initial
        // value.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("OTP") && intent.hasExtra("EmailID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            expectedOtp = intent.getStringExtra("OTP");
            emailId = intent.getStringExtra("EmailID");
        }

        // Matches timeoutMillis / 1000, so the label is right before the first tick.
        countText.setText("60");
        startCountdown();

        ViewUtils.styleLink(resendOtpText);

        otpView.setOnTouchListener(new TouchConsumer());

        // Attach in-app keyboard to OTP view
        InputConnection inputConnection = FormFields.openInputConnection(otpView);
        // Key presses on the in-app keyboard go straight to the OtpView through this connection;
        // its submit key reaches onResult(Boolean).
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        // Submit OTP if receive all the digits
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                submitOtp();
            }
        });
    }

    public final void submitOtp() {
        Boolean cancel = false;

        // Anything other than six non-blank characters is rejected with a toast, focus returns to
        // the field, and nothing else happens.
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            cancel = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (cancel) {

        } else {
            // The check is a plain string compare against expectedOtp, done on the device with no
            // server call.
            if (otpView.getText().toString().trim().equals(expectedOtp)) {
                Intent intent = new Intent(VerifyEmailOTP.this, MemberRegistration.class);
                intent.putExtra("MobileNumber", mobileNumber);
                intent.putExtra("EmailID", emailId);
                startActivity(intent);
                finish();
            } else {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            }
        }
    }

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    private TimerStatus timerStatus = TimerStatus.STARTED;

    public final void startCountdown() {
        resendOtpText.setVisibility(View.GONE);
        timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        // Ticks every 1000 ms over timeoutMillis; l / 1000 truncates, so 59980 ms left shows 59.
        new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long l) {
                countText.setText(String.valueOf(l / 1000));
            }

            @Override
            public void onFinish() {
                // When time runs out the countdown row is hidden and the resend link shown, with
                // the label back at 60 for the next run.
                countText.setText(String.valueOf(timeoutMillis / 1000));
                countText.setText("60");
                timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.GONE);
                resendOtpText.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    public void onResendCodeClick(View view) {
        HashMap<String, String> param = new HashMap<>();
        // The email is passed through AppUtils.encrypt before it goes into the request.
        param.put("email", AppUtils.encrypt(emailId));

        ApiRequestTask task = new ApiRequestTask(VerifyEmailOTP.this, this, ApiUrls.SEND_EMAIL_OTP, param, VerifyEmailOTP.this, true);
        task.send();
    }

    @Override
    public void onResult(Boolean status) {
        // True from the keyboard's submit key runs the same check as a completed OtpView.
        if (status) {
            submitOtp();
        }
    }

    @Override
    public void onResult(String result, boolean isTaskSuccess) {
        // Replies "0" to "3" are error codes mapped to toasts; any other reply is taken as the new
        // OTP and restarts the countdown.
        if (!isTaskSuccess) {
            if (result.equals("0")) {
                AppUtils.showToast(this, getResources().getString(R.string.regenerate_otp));
            } else if (result.equals("1")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_email_id));
            } else if (result.equals("2")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_email_id));
            } else if (result.equals("3")) {
                AppUtils.showToast(this, getResources().getString(R.string.company_email_id_not_found));
            } else {
                expectedOtp = result;
                startCountdown();
            }
        }
    }
}
