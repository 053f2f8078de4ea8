/*
 * Checks an email OTP that is entered through an in-app keyboard. The mobile number, expected OTP,
 * email and referral code all arrive as intent extras. A completed six-digit entry, or a submit
 * callback with true, runs verifyOtp. verifyOtp compares the entry with the expected OTP locally
 * and, on a match, opens Registration with the other three values and closes this screen. The
 * resend link asks the server for a new code. A reply that is not an error code becomes the new
 * expected OTP and restarts the 60-second countdown that hides the resend link.
 */
package com.fennotro;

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
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

public class CustomerVerifyEmailOTP extends AppCompatActivity implements ResultCallback, ResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView resendText, countdownText;
    public LinearLayout resendLayout;

    public String mobileNumber = "", otp = "", emailId = "", referCode = "";

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    /**
     * Set to STARTED both when the timer starts and when it finishes.
     */
    private TimerStatus timerStatus = TimerStatus.STARTED;
    /**
     * The countdown length of 60000 ms gives 60 seconds before the resend link shows.
     */
    public final Long countdownMillis = 60000L;

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_email_o_t_p);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countdownText = findViewById(R.id.count);

        Intent i = getIntent();
        // All four extras must be present, or all four values stay empty. With an empty expected
        // OTP, no six-digit entry can ever match.
        if (i.hasExtra("MobileNumber") && i.hasExtra("OTP") && i.hasExtra("EmailID") && i.hasExtra("ReferCode")){
            mobileNumber = i.getStringExtra("MobileNumber");
            otp = i.getStringExtra("OTP");
            emailId = i.getStringExtra("EmailID");
            referCode = i.getStringExtra("ReferCode");
        }

        // The countdown starts as soon as the screen opens, so resend is unavailable for the first
        // 60 seconds.
        countdownText.setText("60");
        startResendTimer();

        ViewUtils.applyClickEffect(resendText);

        otpView.setOnTouchListener(new TouchConsumer());
        // The in-app keyboard writes into the OTP view through this input connection.
        InputConnection ic = FormFields.openInputConnection(otpView);
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // Entering the last digit triggers verification without a separate submit.
        otpView.setOtpCompletionListener(() -> verifyOtp());
    }

    /**
     * Hides the resend link, shows the countdown row, and starts a new one-second timer. Each call
     * creates another timer.
     */
    public final void startResendTimer() {
        resendText.setVisibility(View.GONE);

        timerStatus = TimerStatus.STARTED;

        resendLayout.setVisibility(View.VISIBLE);

        new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, rounded down, so 59999 ms remaining displays as 59.
                countdownText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                countdownText.setText(String.valueOf(countdownMillis / 1000));

                // Reset the counter and show the resend option again
                countdownText.setText("60");
                timerStatus = TimerStatus.STARTED;
                // When the countdown ends, the countdown row is swapped for the resend link.
                resendLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Sends the stored email, passed through AppUtils.encrypt, as the "email" parameter. The reply
     * is handled in onResult(String, boolean).
     */
    public void onResendCodeClick(View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", AppUtils.encrypt(emailId));

        ApiRequestTask task = new ApiRequestTask(CustomerVerifyEmailOTP.this, CustomerVerifyEmailOTP.this,
                ApiUrls.RESEND_EMAIL_OTP, params, CustomerVerifyEmailOTP.this, true);
        task.send();
    }

    @Override
    public final void onResult(Boolean status) {
        if (status) {
            verifyOtp();
        }
    }

    public final void verifyOtp(){
        boolean status = false;

        // The trimmed entry must be exactly 6 characters, or a toast is shown and no comparison is
        // made.
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            status = false;
            AppUtils.showToast(CustomerVerifyEmailOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }  else {
            status = true;
        }

        if (status) {
            // Compares with exact string equality against the OTP from the intent, or against the
            // most recent one received from a resend.
            if (otpView.getText().toString().trim().equals(otp)) {
                Intent i = new Intent(CustomerVerifyEmailOTP.this, Registration.class);
                i.putExtra("MobileNumber", mobileNumber);
                i.putExtra("EmailID", emailId);
                i.putExtra("ReferCode", referCode);
                startActivity(i);
                finish();
            } else {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            }
        }
    }

    @Override
    public final void onResult(String result, boolean status) {
        if (!status) {
            String msg;
            if (result.equals("0")) {
                msg = getResources().getString(R.string.regenerate_otp);
            } else if (result.equals("1")) {
                msg = getResources().getString(R.string.please_enter_valid_email_id);
            } else if (result.equals("2")) {
                msg = getResources().getString(R.string.please_enter_email_id);
            } else if (result.equals("3")) {
                msg = getResources().getString(R.string.company_email_id_not_found);
            } else {
                // Stores the new code as the expected OTP and restarts the countdown, returning
                // before any toast is shown.
                otp = result;
                startResendTimer();
                return;
            }

            AppUtils.showToast(CustomerVerifyEmailOTP.this, msg);
        }
    }
}
