/*
 * Checks a mobile-number code on the device before moving to email verification. The code to match
 * arrives as the OTP intent extra, and digits typed on the in-app keyboard into the OtpView are
 * compared with it. A match opens EmailVerification with the mobile number. A 20-second countdown
 * hides the resend link until it ends. A resend fetches a new code from the server, which replaces
 * the expected one and restarts the countdown.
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

public class VerifyMobileOTP extends AppCompatActivity implements ResultCallback, ResponseListener {
    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendOtpText, countText;

    public String mobileNumber = "", expectedOtp = "";
    /**
     * 20 seconds; the "20" label text in onCreate and onFinish must stay in step with it.
     */
    public final Long timeoutMillis = 20000L;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile_o_t_p);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendOtpText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        Intent intent = getIntent();
        // Both extras must be present, or neither is read.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("OTP")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            expectedOtp = intent.getStringExtra("OTP");
        }

        countText.setText("20");
        startCountdown();

        ViewUtils.styleLink(resendOtpText);

        otpView.setOnTouchListener(new TouchConsumer());

        // Attach in-app keyboard to OTP view
        InputConnection inputConnection = FormFields.openInputConnection(otpView);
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

        // Anything other than six non-blank characters gets a toast and stops here.
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            cancel = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (cancel) {

        } else {
            // A local string compare with expectedOtp; a mismatch marks the field with an error
            // rather than a toast.
            if (otpView.getText().toString().trim().equals(expectedOtp)) {
                Intent intent = new Intent(VerifyMobileOTP.this, EmailVerification.class);
                intent.putExtra("MobileNumber", mobileNumber);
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
    private CountDownTimer countDownTimer;

    public final void startCountdown() {
        resendOtpText.setVisibility(View.GONE);
        timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        // Cancelling the previous timer keeps two timers from writing the label at once after a
        // resend.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long l) {
                // l / 1000 truncates, so 19400 ms left shows 19.
                countText.setText(String.valueOf(l / 1000));
            }

            @Override
            public void onFinish() {
                // On expiry the label is reset to 20, the countdown row hidden and the resend link
                // shown.
                countText.setText(String.valueOf(timeoutMillis / 1000));
                countText.setText("20");
                timerStatus = TimerStatus.STARTED;
                resendLayout.setVisibility(View.GONE);
                resendOtpText.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    public void onResendCodeClick(View view) {
        HashMap<String, String> param = new HashMap<>();
        // The number is passed through AppUtils.encrypt before it goes into the request.
        param.put("mobile", AppUtils.encrypt(mobileNumber));

        ApiRequestTask task = new ApiRequestTask(VerifyMobileOTP.this, this, ApiUrls.SEND_MOBILE_OTP, param, VerifyMobileOTP.this, true);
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
        if (!isTaskSuccess) {
            // Only "1" is an error code here; any other reply is stored as the new expected OTP
            // and restarts the countdown.
            if (result.equals("1")) {
                AppUtils.showToast(this, getResources().getString(R.string.regenerate_otp));
            } else {
                expectedOtp = result;
                startCountdown();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer here keeps its callbacks from updating views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
