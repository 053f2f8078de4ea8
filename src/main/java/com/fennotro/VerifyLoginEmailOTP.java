/*
 * Runs the email step of login. The screen asks the server to email a one-time code and keeps the
 * code the server returns. It then checks the six digits the user enters against that code. On
 * startup, requestOtp posts the encrypted email address, and onResult either shows a toast for a
 * numeric status reply or stores the code and starts the resend countdown. Three paths call
 * verifyOtp: the OTP view's completion listener, the in-app keyboard's submit callback
 * (onResult(Boolean)), and a resend. A successful match saves the mobile number and password, then
 * hands off to FirebaseTokenLauncher for navigation.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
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
import com.fennotro.data.FirebaseTokenLauncher;
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

public class VerifyLoginEmailOTP extends AppCompatActivity implements ResultCallback, ResponseListener {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public TextView countText, resendOtpText;
    public LinearLayout resendLayout;
    /**
     * expectedOtp starts empty, so no six-digit entry can match until the server has answered with
     * a code.
     */
    public String expectedOtp = "", mobileNumber = "", password = "", email;

    public static final int zeroCode = 0;

    public enum TimerStatus {
        STARTED, STOPPED
    }

    /**
     * 60 * 1000L = 60,000 ms, which matches the "60" written into countText before the first
     * request.
     */
    public final Long countdownMillis = 60 * 1000L;

    /**
     * Passing this as both context and listener routes the server reply to onResult(String,
     * boolean). Resend uses the same call, so each reply replaces expectedOtp.
     */
    public final void requestOtp() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("email", AppUtils.encrypt(email));

        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.LOGIN_EMAIL_OTP, postData, this, true);
        apiRequestTask.send();
    }

    public void onResendCodeClick(View view) {
        requestOtp();
    }

    public final void verifyOtp() {
        Boolean result = true;
        // Blank or wrong-length input, for example five digits, stops here with a toast and never
        // reaches the comparison.
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            result = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }
        if (result) {
            // The comparison is on trimmed text, so surrounding spaces do not cause a mismatch.
            if (!otpView.getText().toString().trim().equals(expectedOtp)) {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            } else {
                AppUtils.saveLoginCredentials(this, mobileNumber, password);

                FirebaseTokenLauncher tokenLauncher = new FirebaseTokenLauncher(true, false);
                tokenLauncher.fetchTokenAndNavigate(this, this);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login_email_otp);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendOtpText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        Intent intent = getIntent();
        // The OTP is requested automatically only when all three extras are present; otherwise the
        // fields keep their defaults and nothing is sent.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Password") && intent.hasExtra("Email")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            password = intent.getStringExtra("Password");
            email = intent.getStringExtra("Email");

            countText.setText("60");
            requestOtp();
        }

        ViewUtils.applyStyle(resendOtpText);

        // Keyboard input goes through the InAppKeyboard bound to the OTP view's own
        // InputConnection, and touches on the view are handed to TouchConsumer.
        otpView.setOnTouchListener(new TouchConsumer());
        InputConnection ic = FormFields.openInputConnection(otpView);
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        otpView.setOtpCompletionListener(() -> {
            verifyOtp();
        });
    }

    @Override
    public final void onResult(String response, boolean error) {
        if (!error) {
            // Replies "0" to "3" are treated as status codes, not codes to enter. Any other
            // successful reply, for example "482913", becomes the expected code.
            if (response.equals("0")) {
                AppUtils.showToast(this, getResources().getString(R.string.regenerate_otp));
            } else if (response.equals("1")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_email_id));
            } else if (response.equals("2")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_email_id));
            } else if (response.equals("3")) {
                AppUtils.showToast(this, getResources().getString(R.string.company_email_id_not_found));
            } else {
                expectedOtp = response;

                // Hides the resend link and shows the countdown layout while a fresh 60-second
                // timer runs.
                resendOtpText.setVisibility(View.GONE);

                resendLayout.setVisibility(View.VISIBLE);
                VerifyLoginEmailOtpTimer timer = new VerifyLoginEmailOtpTimer(this, countdownMillis);
                timer.start();
            }
        }
    }

    @Override
    public final void onResult(Boolean result) {
        if (result) {
            verifyOtp();
        }
    }
}
