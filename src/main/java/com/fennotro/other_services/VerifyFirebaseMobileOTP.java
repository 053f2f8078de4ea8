/*
 * Verifies a mobile number through Firebase phone authentication. onCreate requests an SMS code
 * for the number from the intent, and the callbacks object receives the outcome. An instant
 * verification signs in at once, a failure shows a toast, and a sent code stores the verification
 * id and resend token and starts a countdown. A typed six-digit code is turned into a credential
 * with that id and signed in, and VerifyOtpResultListener receives each sign-in result.
 * verifyInProgress and verificationId survive recreation through the saved instance state, so a
 * restored screen does not ask for a second code.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.mukesh.OtpView;
import com.fennotro.TouchConsumer;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.views.InAppKeyboard;

import java.util.concurrent.TimeUnit;

import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import otp.OtpCompletionListener;

public class VerifyFirebaseMobileOTP extends AppCompatActivity implements ResultCallback {
    public InAppKeyboard keyboard;
    public OtpView otpView;
    public LinearLayout resendLayout;
    public TextView resendOtpText, countText;

    public String mobileNumber = "";
    public final Long timeoutMillis = 60000L;

    public FirebaseAuth firebaseAuth;
    /**
     * Shared by the first request and every resend, so each code Firebase sends comes back through
     * the same handlers.
     */
    public com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    public String verificationId;
    /**
     * Set in onCodeSent and passed on resend, so Firebase sends another code for the same number.
     */
    public com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Set true once a code is requested and false when Firebase reports completion or failure;
     * saved with verificationId across recreation.
     */
    public boolean verifyInProgress = false;

    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";
    private static final String KEY_VERIFICATION_ID = "key_verification_id";

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, verifyInProgress);
        outState.putString(KEY_VERIFICATION_ID, verificationId);
    }

    @Override
    public final void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
        verificationId = savedInstanceState.getString(KEY_VERIFICATION_ID);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_firebase_mobile_o_t_p);

        if (savedInstanceState != null) {
            // Restored here, before the request check below, so a recreated screen sees the
            // pending verification; the framework later calls onRestoreInstanceState again with
            // the same bundle.
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendOtpText = findViewById(R.id.tvResendOTP);
        resendLayout = findViewById(R.id.resend_layout);
        countText = findViewById(R.id.count);

        firebaseAuth = FirebaseAuth.getInstance();
        callbacks = new com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                verifyInProgress = false;
                try {
                    firebaseAuth.signInWithCredential(credential).addOnCompleteListener(VerifyFirebaseMobileOTP.this, new VerifyOtpResultListener(VerifyFirebaseMobileOTP.this));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(@NonNull FirebaseException e) {
                verifyInProgress = false;
                // Only an invalid-credentials error gets its own message; too many requests and
                // every other failure show the cannot-send text.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(VerifyFirebaseMobileOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(VerifyFirebaseMobileOTP.this, getResources().getString(R.string.cannot_send_otp));
                } else {
                    AppUtils.showToast(VerifyFirebaseMobileOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }

            @Override
            public void onCodeSent(@NonNull String id, @NonNull com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken token) {
                verificationId = id;
                resendToken = token;

                // The countdown starts only when Firebase reports the code sent, not in onCreate.
                countText.setText("60");
                resendOtpText.setVisibility(View.GONE);
                timerStatus = VerifyFirebaseMobileOTP.TimerStatus.STARTED;
                resendLayout.setVisibility(View.VISIBLE);
                new VerifyOtpCountdownTimer(VerifyFirebaseMobileOTP.this,timeoutMillis).start();
            }
        };

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");

            Boolean cancel = false;

            try {
                // Here cancel ends up true when the number is non-empty, and true is the case that
                // goes on to request a code; an empty number only shows a toast.
                if (TextUtils.isEmpty(mobileNumber)) {
                    AppUtils.showToast(this, getResources().getString(R.string.invalid_mobile_number));
                    cancel = false;
                } else {
                    cancel = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new code is requested only if no verification with a known id is pending; after
            // recreation with one pending, the resend link is shown instead of sending again.
            if (cancel && !(verifyInProgress && verificationId != null)) {
                // The number gets "+91" prepended, so the extra holds it without that prefix;
                // timeoutMillis is the window Firebase waits for automatic retrieval.
                try {
                    // This method is used for getting OTP on mobile of an user.
                    com.google.firebase.auth.PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, timeoutMillis, TimeUnit.MILLISECONDS, this, callbacks);
                    verifyInProgress = true;
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (cancel) {
                resendLayout.setVisibility(View.GONE);
                resendOtpText.setVisibility(View.VISIBLE);
            }
        }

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
                verifyOtp();
            }
        });
    }

    public final void verifyOtp() {
        Boolean cancel = false;

        // Anything other than six non-blank characters gets a toast, and no credential is built.
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            cancel = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (cancel) {

        } else {
            // The credential pairs the stored verificationId with the typed code; if building it
            // throws, the invalid-OTP toast is shown.
            PhoneAuthCredential credential = null;
            try {
                // This method is used for verifying otp which are received from FirebaseAuth.
                credential = PhoneAuthProvider.getCredential(verificationId, otpView.getText().toString().trim());
                try{
                    // A sign-in that rejects a wrong code reports through VerifyOtpResultListener,
                    // not through these catches.
                    firebaseAuth.signInWithCredential(credential).addOnCompleteListener(VerifyFirebaseMobileOTP.this, new VerifyOtpResultListener(VerifyFirebaseMobileOTP.this));
                }catch (Exception e){
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            }
        }
    }

    public void onResendCodeClick(View view) {
        // Same request as in onCreate plus resendToken; results arrive through the same callbacks,
        // and onCodeSent restarts the countdown.
        try{
            // This method is used for resending OTP on mobile of an user.
            com.google.firebase.auth.PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, timeoutMillis, TimeUnit.MILLISECONDS, this, callbacks, resendToken);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    private TimerStatus timerStatus = TimerStatus.STARTED;

    @Override
    public final void onResult(Boolean status) {
        // True from the keyboard's submit key runs the same check as a completed OtpView.
        if (status) {
            verifyOtp();
        }
    }
}
