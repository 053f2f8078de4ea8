/*
 * Runs the phone-number step of login through Firebase phone authentication. The screen asks
 * Firebase to text a code to the +91-prefixed number, keeps the verification id and resend token
 * it returns, and signs in with either the code the user types or a credential Firebase completes
 * on its own. The anonymous verificationCallbacks is shared by the first request and by resends,
 * and it drives the countdown UI. isVerificationInProgress and verificationId are saved across
 * recreation, so that a recreated screen with an id already in hand does not send a second
 * request. Every sign-in result goes to VerifyLoginOtpCallback.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthProvider;
import com.mukesh.OtpView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.views.InAppKeyboard;

import java.util.concurrent.TimeUnit;

import com.google.firebase.auth.PhoneAuthCredential;

public class VerifyLoginOTP extends AppCompatActivity implements ResultCallback {

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public TextView resendOtpText, countText;
    public LinearLayout resendLayout;

    public static final int zeroCode = 0;

    public enum TimerStatus {
        STARTED, STOPPED
    }

    public final Long countdownMillis = 60 * 1000L;
    /**
     * verificationId stays null until onCodeSent or a restored bundle sets it. verifyOtp needs it
     * to build a credential.
     */
    public String mobileNumber = "", password = "", verificationId;
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public FirebaseAuth firebaseAuth;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;

    public boolean isVerificationInProgress = false;
    /**
     * Only one countdown is kept, so a new code can cancel the old timer before starting another,
     * and onDestroy can stop it.
     */
    public VerifyLoginOtpTimer timer;

    public void onResendCodeClick(View view) {
        try {
            // TimeUnit.MILLISECONDS.toSeconds(60,000) gives a 60-second timeout. Passing
            // resendToken asks Firebase to resend to the same number rather than start a new flow,
            // and the reply comes back through the same callbacks.
            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, TimeUnit.MILLISECONDS.toSeconds(countdownMillis), TimeUnit.SECONDS, this, verificationCallbacks, resendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void verifyOtp() {
        Boolean result = true;
        // Input must be exactly six non-blank characters before any Firebase call is made.
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            result = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }
        if (result) {
            String code = otpView.getText().toString().trim();
            try {
                // An exception while building the credential shows the invalid-OTP toast. An
                // exception while starting sign-in is only logged.
                PhoneAuthCredential authCredential = PhoneAuthProvider.getCredential(verificationId, code);
                try {
                    firebaseAuth.signInWithCredential(authCredential).addOnCompleteListener(this, new VerifyLoginOtpCallback(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login_o_t_p);

        // Restore state if available
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendOtpText = findViewById(R.id.tvResendOTP);
        resendLayout = findViewById(R.id.resend_layout);
        countText = findViewById(R.id.count);

        firebaseAuth = FirebaseAuth.getInstance();

        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String verifId, PhoneAuthProvider.ForceResendingToken token) {
                // Storing the token lets onResendCodeClick ask for a resend of this same
                // verification.
                verificationId = verifId;
                resendToken = token;

                countText.setText("60");
                resendOtpText.setVisibility(View.GONE);

                resendLayout.setVisibility(View.VISIBLE);
                // Cancels any running countdown so that two timers never update countText at once
                // after a resend.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new VerifyLoginOtpTimer(VerifyLoginOTP.this, countdownMillis);
                timer.start();
            }

            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Firebase supplied the credential itself, so sign-in goes ahead without the user
                // typing the code.
                isVerificationInProgress = false; // Reset flag
                try {
                    firebaseAuth.signInWithCredential(phoneAuthCredential)
                            .addOnCompleteListener(VerifyLoginOTP.this, new VerifyLoginOtpCallback(VerifyLoginOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                isVerificationInProgress = false; // Reset flag on error
                // Invalid-credential failures get the invalid-number message. Rate limiting and
                // every other failure get the same cannot-send message.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(VerifyLoginOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(VerifyLoginOTP.this, getResources().getString(R.string.cannot_send_otp));
                } else {
                    AppUtils.showToast(VerifyLoginOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Password")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            password = intent.getStringExtra("Password");

            boolean valid = true;
            try {
                // An empty number shows a toast and blocks the request. Format is not checked here
                // beyond the +91 prefix added later.
                if (TextUtils.isEmpty(mobileNumber)) {
                    valid = false;
                    AppUtils.showToast(this, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
                valid = false;
            }

            // A new request is sent unless a previous one is both in progress and has an id. In
            // that restored case, only the resend link is shown and no new timer starts.
            if (valid && !(isVerificationInProgress && verificationId != null)) {
                try {
                    PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, TimeUnit.MILLISECONDS.toSeconds(countdownMillis), TimeUnit.SECONDS, this, verificationCallbacks);
                    // The flag is set only if verifyPhoneNumber did not throw. Both verification
                    // callbacks clear it again.
                    isVerificationInProgress = true; // Set flag
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (valid) {
                resendLayout.setVisibility(View.GONE);
                resendOtpText.setVisibility(View.VISIBLE);
            }
        }

        ViewUtils.applyStyle(resendOtpText);

        otpView.setOnTouchListener(new TouchConsumer());

        InputConnection ic = FormFields.openInputConnection(otpView);
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // Filling all six boxes triggers verifyOtp, the same path as the keyboard's submit.
        otpView.setOtpCompletionListener(() -> {
            verifyOtp();
        });
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isVerificationInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
        verificationId = savedInstanceState.getString("key_verification_id");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_verify_in_progress", isVerificationInProgress);
        outState.putString("key_verification_id", verificationId);
    }

    @Override
    public final void onResult(Boolean result) {
        if (result) {
            verifyOtp();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep ticking against a screen that has been
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
