/*
 * Verifies a mobile number with a one-time code sent through Firebase phone authentication, then
 * signs in with the resulting credential. onCreate builds the Firebase callbacks, reads the number
 * from the launching intent and requests a code unless restored state shows a request already
 * pending. The user types the code through an in-app keyboard into the OTP view. Filling every
 * digit, or a keyboard submit reported through onResult, leads to verifyEnteredOtp, which joins
 * the stored verificationId and the typed code into a credential. verificationId and
 * verifyInProgress survive recreation through the saved-instance bundle, and resendToken lets a
 * resend reuse the earlier request.
 */
package com.fennotro;

import otp.OtpCompletionListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.fennotro.data.FormFields;
import com.fennotro.views.InAppKeyboard;

import java.util.concurrent.TimeUnit;

public class CustomerVerifyMobileOTP extends AppCompatActivity implements ResultCallback {

    public enum TimerStatus {
        STARTED,
        STOPPED
    }

    public InAppKeyboard keyboard;
    public OtpView otpView;
    public TextView resendText, countText;

    public FirebaseAuth auth;
    /**
     * Set by onCodeSent or restored from the saved bundle; it stays null until one of those
     * happens, and verifyEnteredOtp reads it when building a credential.
     */
    public String verificationId;
    /**
     * Token from the latest onCodeSent, passed back by onResendCodeClick so Firebase treats that
     * request as a resend of the same number; null until a code has been sent.
     */
    public com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken resendToken;
    public com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    public LinearLayout resendLayout;

    public String mobileNumber = "", referCode = "";
    /**
     * Serves as both the Firebase timeout and the countdown length; onCodeSent resets the count
     * label to "60", matching 60000 ms as 60 seconds.
     */
    public final Long timeoutMillis = 60000L;
    public TimerStatus timerStatus = TimerStatus.STARTED;

    /**
     * True from a verifyPhoneNumber call that did not throw until Firebase reports completion or
     * failure; onCreate checks it together with verificationId so that recreation does not send a
     * second code.
     */
    public boolean verifyInProgress = false;

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys must match those written in onSaveInstanceState; a missing boolean reads as
        // false and a missing string as null.
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
        verificationId = savedInstanceState.getString("key_verification_id");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
        outState.putString("key_verification_id", verificationId);
    }

    /**
     * This activity is the keyboard's submit listener; only a true result starts verification, and
     * a null Boolean would throw when unboxed.
     */
    @Override
    public final void onResult(Boolean result) {
        if (result) {
            verifyEnteredOtp();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_mobile_o_t_p);
        // onCreate restores the fields itself so they are set before the intent check below reads
        // them; Android later calls onRestoreInstanceState again with the same bundle, which
        // writes the same two values.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        resendText = findViewById(R.id.tvResendOTP);
        countText = findViewById(R.id.count);

        auth = FirebaseAuth.getInstance();
        // One callbacks object serves both the first request and every resend, so each successful
        // send goes through the same onCodeSent.
        callbacks = new com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String s, com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken a_2) {
                // Stores what manual verification and resend need, then swaps the resend link for
                // the countdown layout and starts a fresh timer of timeoutMillis.
                verificationId = s;
                resendToken = a_2;

                countText.setText("60");
                resendText.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);

                new OtpCountDownTimer(CustomerVerifyMobileOTP.this, timeoutMillis).start();
            }

            @Override
            public void onVerificationCompleted(com.google.firebase.auth.PhoneAuthCredential phoneAuthCredential) {
                // Firebase can finish without typed input, through instant verification or
                // auto-retrieval; the credential is then signed in exactly like a typed one, and
                // MobileOtpVerifyListener handles the outcome on this activity.
                verifyInProgress = false;
                try {
                    auth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(CustomerVerifyMobileOTP.this, new MobileOtpVerifyListener(CustomerVerifyMobileOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // An invalid-credentials failure is shown as an invalid number; quota failures and
                // every other error share the cannot-send message.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, getResources().getString(R.string.cannot_send_otp));
                } else {
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        Intent intent = getIntent();
        // Both extras must be present; otherwise no code is requested and only the input views are
        // set up.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");

            Boolean proceed = false;
            try {
                if (!TextUtils.isEmpty(mobileNumber)) {
                    proceed = true;
                } else {
                    AppUtils.showToast(CustomerVerifyMobileOTP.this, getResources().getString(R.string.invalid_mobile_number));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A code is sent only for a non-empty number with no pending request restored with its
            // id. For example, after rotation with verifyInProgress true and an id saved, the else
            // branch shows the resend link instead of a new countdown.
            if (proceed && !(verifyInProgress && verificationId != null)) {
                String phone = mobileNumber;
                try {
                    // The number gets a "+91" prefix and the timeout goes in as 60000
                    // milliseconds; verifyInProgress is set only if this call does not throw.
                    com.google.firebase.auth.PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + phone, timeoutMillis, TimeUnit.MILLISECONDS, CustomerVerifyMobileOTP.this, callbacks);
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (proceed) {
                resendLayout.setVisibility(View.GONE);
                resendText.setVisibility(View.VISIBLE);
            }

        }

        ViewUtils.applyStyle(resendText);

        otpView.setOnTouchListener(new TouchConsumer());

        // The keyboard writes into otpView through this connection, so its key presses edit the
        // code field directly.
        InputConnection inputConnection = FormFields.openInputConnection(otpView);

        keyboard.setInputConnection(inputConnection);

        keyboard.setSubmitListener(this);

        // Filling the last digit verifies at once; the keyboard submit is a second route into the
        // same method.
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyEnteredOtp();
            }
        });
    }

    /**
     * Accepts exactly six trimmed characters: "" or "12345" shows the invalid-code toast and
     * refocuses the field, while "123456" is combined with the stored verificationId into a
     * credential. If getCredential throws, the same toast appears, and the sign-in outcome goes to
     * MobileOtpVerifyListener.
     */
    public final void verifyEnteredOtp() {
        Boolean valid;
        // a complete code has six characters
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            valid = false;
            AppUtils.showToast(CustomerVerifyMobileOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            valid = true;
        }
        if (valid) {
            String verificationId = CustomerVerifyMobileOTP.this.verificationId;
            String code = otpView.getText().toString().trim();
            try {
                com.google.firebase.auth.PhoneAuthCredential phoneAuthCredential = com.google.firebase.auth.PhoneAuthProvider.getCredential(verificationId, code);
                try {
                    auth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(CustomerVerifyMobileOTP.this, new MobileOtpVerifyListener(CustomerVerifyMobileOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(CustomerVerifyMobileOTP.this, getResources().getString(R.string.please_enter_valid_otp));
            }
        }
    }

    /**
     * Requests a new code for the same number with the saved resendToken. A successful send runs
     * onCodeSent again, which replaces verificationId and restarts the countdown; verifyInProgress
     * is left unchanged here.
     */
    public void onResendCodeClick(View view) {
        String phone = mobileNumber;
        com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken forceResendingToken = resendToken;
        try {
            com.google.firebase.auth.PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + phone, timeoutMillis, TimeUnit.MILLISECONDS, this, callbacks, forceResendingToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
