/*
 * Runs phone-number verification for the mobile number passed in by the registration screen and
 * reports success back to it as RESULT_OK. On creation it starts a verification for the number
 * with a +91 prefix. The state callbacks store the verification id and resend token, then start a
 * ResendTimer that shares the count text and resend views. The six-digit code, typed on the in-app
 * keyboard, becomes a credential for sign-in, and VerifyResultListener finishes the activity on
 * success. verifyInProgress and verificationId survive recreation through the saved instance
 * state.
 */
package com.fennotro.b2c;

import otp.OtpCompletionListener;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.mukesh.OtpView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.views.InAppKeyboard;

import java.util.concurrent.TimeUnit;

import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

public class UserRegVerifyOTP extends AppCompatActivity implements ResultCallback {

    public TextView countText, resendButton;
    public LinearLayout resendLayout;
    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";
    private static final String KEY_VERIFICATION_ID = "key_verification_id";
    /**
     * Set by onCodeSent and needed by verifyOtp to build the credential; restored after
     * recreation.
     */
    public String verificationId;
    public FirebaseAuth auth;
    public OtpView otpView;
    public InAppKeyboard keyboard;
    public com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    /**
     * Token from the last onCodeSent, passed along when the code is resent.
     */
    public com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken resendToken;
    public String mobileNumber;
    public static final int DEFAULT_VALUE = 0;
    /**
     * 60 000 ms serves as both the verification timeout and the resend countdown length; the count
     * text shows it as 60.
     */
    public final Long timeoutMillis = 60L * 1000L;

    public enum TimerStatus {STARTED, STOPPED}

    /**
     * True from the start of a new verification until the callbacks report completion or failure;
     * onCodeSent leaves it set.
     */
    public boolean verifyInProgress = false;

    @Override
    public void onResult(Boolean b) {
        if (b)
            verifyOtp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reg_verify_otp);

        // Restoring before the start check below lets a recreated activity see a verification
        // already in progress and skip sending another code.
        if (savedInstanceState != null)
            onRestoreInstanceState(savedInstanceState);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendButton = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        auth = FirebaseAuth.getInstance();

        // Created before any verification starts, because startPhoneNumberVerification passes
        // these callbacks with every request.
        callbacks = new com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                // Firebase verified the number without the typed code, so sign-in goes ahead
                // directly with the same result listener that verifyOtp uses.
                verifyInProgress = false;

                try {
                    auth.signInWithCredential(credential).addOnCompleteListener(UserRegVerifyOTP.this, new VerifyResultListener(UserRegVerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                verifyInProgress = false;

                // An invalid-credentials failure here is reported as an invalid mobile number.
                // Every other failure, including too many requests, shows the cannot-send message.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                }
                else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
                else {
                    AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }

            @Override
            public void onCodeSent(@NonNull String id, com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken token) {
                verificationId = id;
                resendToken = token;
                // Resets the count to 60 and swaps the resend button for the countdown until the
                // new timer's onFinish swaps them back. A resend also lands here and restarts the
                // countdown.
                countText.setText(String.valueOf(timeoutMillis / 1000));
                resendButton.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);
                new ResendTimer(UserRegVerifyOTP.this, timeoutMillis).start();
            }
        };

        Intent intent = getIntent();
        // All three extras must be present or no verification starts; only the mobile number is
        // kept.
        if(intent.hasExtra("Name") && intent.hasExtra("Email") && intent.hasExtra("Mobile")) {
            intent.getStringExtra("Name");
            intent.getStringExtra("Email");
            mobileNumber = intent.getStringExtra("Mobile");
            int validate = 0;
            try {
                if (!TextUtils.isEmpty(mobileNumber)) {
                    validate = 1;
                } else {
                    AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new verification starts only for a non-empty number when no restored verification
            // id is in progress. After recreation mid-verification, the resend button is shown
            // instead so the user can request a code again.
            if (validate == 1 && !(verifyInProgress && verificationId != null)) {
                try {
                    // The number is sent with India's +91 calling code in front of the digits
                    // entered on the registration form.
                    startPhoneNumberVerification("+91" + mobileNumber, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (validate == 1) {
                resendLayout.setVisibility(View.GONE);
                resendButton.setVisibility(View.VISIBLE);
            }
        }

        ViewUtils.initViews(resendButton);

        // Touches on the OTP field are consumed; digits arrive through the input connection handed
        // to the in-app keyboard.
        otpView.setOnTouchListener(new OtpTouchListener());
        InputConnection connection = FormFields.openInputConnection(otpView);
        keyboard.setInputConnection(connection);
        keyboard.setSubmitListener(this);
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyOtp();
            }
        });
    }

    private static class OtpTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    // A null timeout starts a new verification, otherwise the code is resent with the stored token
    private void startPhoneNumberVerification(String phoneNumber, @SuppressLint("SupportAnnotationUsage") Long timeout) throws Exception {
        // A fresh request marks verification as in progress. The resend branch leaves that flag as
        // it is and relies on resendToken from an earlier onCodeSent.
        if (timeout == null) {
            com.google.firebase.auth.PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, timeoutMillis, TimeUnit.MILLISECONDS, UserRegVerifyOTP.this, callbacks);
            verifyInProgress = true;
        } else
            com.google.firebase.auth.PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, timeout, TimeUnit.MILLISECONDS, UserRegVerifyOTP.this, callbacks, resendToken);
    }

    public void onResendCodeClick(View view) {
        String phoneNumber = mobileNumber;
        try {
            // Resends with the 60-second timeout; a successful resend comes back through
            // onCodeSent, which restarts the countdown.
            startPhoneNumberVerification("+91" + phoneNumber, timeoutMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void verifyOtp() {
        String code = otpView.getText().toString().trim();

        Boolean proceed;
        // The trimmed code must be exactly six characters. Otherwise a toast is shown and focus
        // returns to the field without contacting Firebase.
        if(FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            proceed = false;
            AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }
        else
            proceed = true;

        if (proceed)
            try {
                // Uses verificationId from onCodeSent. Any exception while building the credential
                // is shown as an invalid OTP, while sign-in errors arrive in VerifyResultListener.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
                try {
                    auth.signInWithCredential(credential).addOnCompleteListener(UserRegVerifyOTP.this, new VerifyResultListener(UserRegVerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(UserRegVerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys match those written in onSaveInstanceState; a missing key yields false and null.
        verifyInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
        verificationId = savedInstanceState.getString(KEY_VERIFICATION_ID);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, verifyInProgress);
        outState.putString(KEY_VERIFICATION_ID, verificationId);
    }
}
