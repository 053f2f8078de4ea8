/*
 * Verifies a mobile number through Firebase phone authentication. onCreate asks Firebase to send a
 * code to "+91" plus the number from the intent. The shared callbacks either sign in at once when
 * verification completes by itself, or store the verification id and resend token when a code is
 * sent and start a 60-second countdown. A six-digit code typed on the in-app keyboard is made into
 * a credential with the stored id and signed in; both sign-in paths report to
 * VerifyOtpForgotCallback. The in-progress flag and verification id are kept in instance state so
 * a recreated screen does not request another code.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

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

public class VerifyOTP extends AppCompatActivity implements ResultCallback {

    InAppKeyboard keyboard;
    OtpView otpView;
    String mobileNumber = "";
    FirebaseAuth firebaseAuth;
    /**
     * Set in onCodeSent and passed with resend requests so Firebase can resend to the same number.
     */
    com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Set in onCodeSent; verifyOtp pairs it with the typed code to build the credential.
     */
    String verificationId;
    com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    public static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";
    public static final String KEY_VERIFICATION_ID = "key_verification_id";
    /**
     * True from the verifyPhoneNumber call until verification completes or fails; saved and
     * restored together with verificationId.
     */
    boolean verifyInProgress = false;
    LinearLayout resendLayout;
    TextView tvResendOTP, count;
    TimerStatus timerStatus = TimerStatus.STARTED;
    final Long timeoutMillis = 60000L;
    private static final int SUBMIT_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_o_t_p);

        if (savedInstanceState != null) {
            // Restoring here, before the verification check below, lets a recreated screen with a
            // pending verification skip requesting a new code.
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        tvResendOTP = findViewById(R.id.tvResendOTP);
        resendLayout = findViewById(R.id.resend_layout);
        count = findViewById(R.id.count);

        firebaseAuth = FirebaseAuth.getInstance();
        verificationCallbacks =
                new com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(com.google.firebase.auth.PhoneAuthCredential credential) {
                        // Verification finished without the code being entered manually
                        verifyInProgress = false;
                        try {
                            // Uses the same completion listener as manual entry, so both paths end
                            // in VerifyOtpForgotCallback.
                            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(VerifyOTP.this, new VerifyOtpForgotCallback(VerifyOTP.this));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        verifyInProgress = false;
                        // Invalid credentials, such as a malformed number, get the invalid-number
                        // toast; too many requests and every other failure share the cannot-send
                        // toast.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            AppUtils.showToast(VerifyOTP.this,
                                    getResources().getString(R.string.invalid_mobile_number));
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            AppUtils.showToast(VerifyOTP.this,
                                    getResources().getString(R.string.cannot_send_otp));
                        } else {
                            AppUtils.showToast(VerifyOTP.this,
                                    getResources().getString(R.string.cannot_send_otp));
                        }
                    }

                    @Override
                    public void onCodeSent(String verId, com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken token) {
                        verificationId = verId;
                        resendToken = token;
                        // Each sent code, a resend included, resets the counter text to 60, hides
                        // the resend link and starts a new VerifyOtpTimer over timeoutMillis.
                        count.setText("60");
                        tvResendOTP.setVisibility(View.GONE);
                        timerStatus = TimerStatus.STARTED;
                        resendLayout.setVisibility(View.VISIBLE);
                        VerifyOtpTimer timer = new VerifyOtpTimer(VerifyOTP.this, timeoutMillis);
                        timer.start();
                    }
                };

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            // An empty or missing number shows a toast and no code is requested.
            Boolean isValid = true;
            try {
                if (TextUtils.isEmpty(mobileNumber)) {
                    isValid = false;
                    AppUtils.showToast(VerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
                isValid = false;
            }
            // A new code is requested unless restored state shows one already in progress with a
            // known id; in that case the resend link is shown at once instead of the countdown.
            if (isValid && !(verifyInProgress && verificationId != null)) {
                try {
                    // 60000 ms converts to 60, passed with TimeUnit.SECONDS as the verification
                    // timeout; the flag is set only if the call does not throw.
                    com.google.firebase.auth.PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, TimeUnit.MILLISECONDS.toSeconds(timeoutMillis), TimeUnit.SECONDS, this, verificationCallbacks);
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (isValid) {
                resendLayout.setVisibility(View.GONE);
                tvResendOTP.setVisibility(View.VISIBLE);
            }
        }

        ViewUtils.styleLink(tvResendOTP);

        otpView.setOnTouchListener(new TouchConsumer());
        InputConnection inputConnection = FormFields.openInputConnection(otpView);
        keyboard.setInputConnection(inputConnection);

        keyboard.setSubmitListener(this);
        otpView.setOtpCompletionListener(() -> verifyOtp());
    }

    public void onResendCodeClick(View view) {
        try {
            // Same request as in onCreate plus the token from onCodeSent; the outcome again
            // arrives in the shared callbacks.
            com.google.firebase.auth.PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + mobileNumber, TimeUnit.MILLISECONDS.toSeconds(timeoutMillis), TimeUnit.SECONDS, this, verificationCallbacks, resendToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(Boolean isNetworkAvailable) {
        // Verification runs only when the network flag is true.
        if (isNetworkAvailable) {
            verifyOtp(); // Call verifyOtp when submit is clicked
        }
    }

    private void verifyOtp() {
        Boolean isValid = true;
        // The trimmed code must be exactly six characters before any credential is built.
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            isValid = false;
            AppUtils.showToast(VerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            try {
                // Any exception while building the credential shows the invalid-code toast; the
                // sign-in outcome itself goes to VerifyOtpForgotCallback.
                com.google.firebase.auth.PhoneAuthCredential credential = com.google.firebase.auth.PhoneAuthProvider.getCredential(verificationId, otpView.getText().toString().trim());
                try{
                    firebaseAuth.signInWithCredential(credential).addOnCompleteListener(VerifyOTP.this, new VerifyOtpForgotCallback(VerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(VerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Missing keys read as false and null, the same as a fresh start.
        verifyInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
        verificationId = savedInstanceState.getString(KEY_VERIFICATION_ID);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved so onCreate can decide after recreation whether to request another
        // code.
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, verifyInProgress);
        outState.putString(KEY_VERIFICATION_ID, verificationId);
    }

    enum TimerStatus {
        STARTED,
        STOPPED,
    }

}
