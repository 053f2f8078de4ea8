/*
 * Runs a registration step that needs two codes: one sent to the customer's mobile through
 * Firebase phone authentication, and one sent to the email address by the app's own API. The
 * customer details arrive as an intent extra; onCreate shows both destinations, requests the email
 * code and, unless restored state shows a pending phone request, starts phone verification. The
 * email code is compared locally with the code the server returned, while the phone code is signed
 * in with Firebase and its outcome handled by CustomerOtpResultCallback. Both API requests report
 * to onResult, which uses the shared stage field to tell email replies from registration replies;
 * onVerifyOTPClick sends the encrypted details only when both validity flags are true.
 */
package com.fennotro;

import otp.OtpCompletionListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.mukesh.OtpView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CustomerVerifyOTP extends AppCompatActivity implements ResponseListener {

    public Button proceedButton;
    public TextView mobileOtpLabel, emailOtpLabel, resendMobileText, resendEmailText, mobileCountText, emailCountText;
    /**
     * expectedEmailOtp holds the code returned by the email request; the email completion listener
     * compares each typed code against it.
     */
    public String mobileNumber = "", emailId = "", expectedEmailOtp = "";
    public LinearLayout resendMobileLayout, resendEmailLayout;
    public OtpView mobileOtpView, emailOtpView;

    /**
     * Both must be true before onVerifyOTPClick sends the registration. emailOtpValid is set by
     * the email view's completion listener and cleared by sendEmailOtp, and mobileOtpValid is
     * cleared by a mobile resend.
     */
    public Boolean mobileOtpValid = false, emailOtpValid = false;
    /**
     * Because both API requests report to this activity, onResult reads stage to tell which
     * request a reply belongs to; it holds the stage of the most recently sent request, and 0
     * before any.
     */
    public Integer stage = 0;
    public final Integer EMAIL_STAGE = 1, REGISTER_STAGE = 2;

    public FirebaseAuth auth;
    public String verificationId;
    public com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken resendToken;
    public com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    /**
     * Used in milliseconds for the countdown timers and converted to 60 seconds for the Firebase
     * calls.
     */
    public final Long timeoutMillis = 60000L;

    /**
     * Set after a phone request that did not throw and cleared when Firebase completes or fails;
     * onCreate pairs it with verificationId so recreation does not request a second phone code.
     */
    public boolean verifyInProgress = false;

    public HashMap<String, String> customerDetails;

    /**
     * The keys must match those written in onSaveInstanceState; a missing boolean reads as false
     * and a missing string as null.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
        verificationId = savedInstanceState.getString("key_verification_id");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
        outState.putString("key_verification_id", verificationId);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_verify_otp);
        // Restoring here sets the two fields before the intent block below decides whether to
        // request a phone code.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        proceedButton = findViewById(R.id.btnProceed);

        mobileOtpLabel = findViewById(R.id.tvMobileOTP);
        mobileOtpView = findViewById(R.id.mobile_otp_view);

        emailOtpLabel = findViewById(R.id.tvEmailOTP);
        emailOtpView = findViewById(R.id.email_otp_view);
        resendEmailLayout = findViewById(R.id.resend_email_layout);
        resendEmailText = findViewById(R.id.tvResendEmailOTP);
        emailCountText = findViewById(R.id.email_count);

        resendMobileLayout = findViewById(R.id.resend_mobile_layout);
        resendMobileText = findViewById(R.id.tvResendMobileOTP);
        mobileCountText = findViewById(R.id.mobile_count);

        // Only a complete entry is checked, and each new entry overwrites the flag. Typing the
        // server's code sets it true, and a later wrong entry sets it back to false.
        emailOtpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                if (emailOtpView.getText().toString().trim().equals(expectedEmailOtp)) {
                    emailOtpValid = true;
                } else {
                    emailOtpValid = false;
                }
            }
        });

        auth = FirebaseAuth.getInstance();
        callbacks = new com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onCodeSent(String s, com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken a_2) {
                verificationId = s;
                resendToken = a_2;

                mobileCountText.setText("60");
                resendMobileText.setVisibility(View.GONE);
                resendMobileLayout.setVisibility(View.VISIBLE);

                new CustomerOtpResendTimer(CustomerVerifyOTP.this, timeoutMillis).start();
            }

            @Override
            public void onVerificationCompleted(com.google.firebase.auth.PhoneAuthCredential phoneAuthCredential) {
                // Firebase can finish without typed input; the credential is signed in like a
                // typed code, and CustomerOtpResultCallback handles the result on this activity.
                verifyInProgress = false;
                try {
                    auth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(CustomerVerifyOTP.this, new CustomerOtpResultCallback(CustomerVerifyOTP.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verifyInProgress = false;
                // An invalid-credentials failure is shown as an invalid number; every other
                // failure shares the cannot-send message.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.invalid_mobile_number));
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                } else {
                    AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.cannot_send_otp));
                }
            }
        };

        customerDetails = new HashMap<>();

        Intent intent = getIntent();
        if (intent.hasExtra("CustomerDetails")) {
            // The extra is cast unchecked to a String map. Its "mobile" and "email" entries fill
            // the labels, and the whole map later becomes the registration request. Without the
            // extra, customerDetails stays empty and no code is requested.
            HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("CustomerDetails");

            customerDetails = map;

            mobileNumber = map.get("mobile");
            mobileOtpLabel.setText(getResources().getString(R.string.enter_otp_sent_to, mobileNumber));

            emailId = map.get("email");
            emailOtpLabel.setText(getResources().getString(R.string.enter_otp_sent_to, emailId));

            // The email code is requested every time onCreate runs with the extra, including after
            // recreation, whereas the phone request below is guarded by restored state.
            sendEmailOtp();

            // The phone code is skipped only when a pending request was restored together with its
            // verificationId; in that case the resend link is shown instead of the countdown.
            if (!(verifyInProgress && verificationId != null)) {
                String phone = mobileNumber;
                try {
                    // The timeout converts from 60000 ms to 60, passed with TimeUnit.SECONDS;
                    // verifyInProgress is set only if this call does not throw.
                    com.google.firebase.auth.PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + phone, TimeUnit.MILLISECONDS.toSeconds(timeoutMillis), TimeUnit.SECONDS, CustomerVerifyOTP.this, callbacks);
                    verifyInProgress = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                resendMobileLayout.setVisibility(View.GONE);
                resendMobileText.setVisibility(View.VISIBLE);
            }
        }

        // The typed phone code is trimmed and used as is, with no length check, to build a
        // credential with the current verificationId. An exception from getCredential shows the
        // invalid-code toast, and the sign-in outcome goes to CustomerOtpResultCallback.
        mobileOtpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                String verificationId = CustomerVerifyOTP.this.verificationId;
                String code = mobileOtpView.getText().toString().trim();
                try {
                    com.google.firebase.auth.PhoneAuthCredential phoneAuthCredential = com.google.firebase.auth.PhoneAuthProvider.getCredential(verificationId, code);
                    try {
                        auth.signInWithCredential(phoneAuthCredential).addOnCompleteListener(CustomerVerifyOTP.this, new CustomerOtpResultCallback(CustomerVerifyOTP.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.please_enter_valid_otp));
                }
            }
        });

        ViewUtils.applyStyle(proceedButton);
    }

    /**
     * The Up arrow acts like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Clears the flag and the field first, so a code accepted earlier no longer counts. The saved
     * resendToken marks the new request as a resend, and a successful send runs onCodeSent again.
     */
    public void onResendMobileCodeClick(View view) {
        mobileOtpValid = false;
        mobileOtpView.setText("");
        String phone = mobileNumber;
        com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken forceResendingToken = resendToken;
        try {
            com.google.firebase.auth.PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + phone, TimeUnit.MILLISECONDS.toSeconds(timeoutMillis), TimeUnit.SECONDS, this, callbacks, forceResendingToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears any earlier email result and input, encrypts the address and sets stage to
     * EMAIL_STAGE before sending, so onResult reads the reply as an email-code response.
     */
    public final void sendEmailOtp() {
        emailOtpValid = false;
        emailOtpView.setText("");

        HashMap<String, String> map = new HashMap<>();
        map.put("email", AppUtils.encrypt(emailId));

        stage = EMAIL_STAGE;
        new ApiRequestTask(this, this, ApiUrls.sendEmailOtpUrl, map, this, true).send();
    }

    public void onResendEmailCodeClick(View view) {
        sendEmailOtp();
    }

    /**
     * The mobile flag is checked first, so when both codes are invalid only the mobile message
     * appears. When both are valid, a new map is built with the same keys and every value
     * encrypted, and stage is set to REGISTER_STAGE before sending.
     */
    public void onVerifyOTPClick(View view) {
        if (!mobileOtpValid) {
            AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.please_enter_valid_mobile_otp));
        } else if (!emailOtpValid) {
            AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.please_enter_valid_email_otp));
        } else if (emailOtpValid && mobileOtpValid) {
            HashMap<String, String> map = new HashMap<>();

            Set<String> keys = customerDetails.keySet();
            for (String key : keys) {
                map.put(key, AppUtils.encrypt(customerDetails.get(key)));
            }

            stage = REGISTER_STAGE;
            new ApiRequestTask(this, this, ApiUrls.customerRegistrationUrl, map, this, true).send();
        }
    }

    /**
     * Replies are handled only when flag is false. In the email stage, "0" to "3" each show their
     * own error message, and any other string is taken as the code itself: a reply of "482913"
     * becomes expectedEmailOtp and starts the email countdown. In the registration stage, only the
     * success and failure codes, compared as strings, produce a response.
     */
    @Override
    public final void onResult(String result, boolean flag) {
        if (!flag) {
            if (stage.compareTo(EMAIL_STAGE) == 0) {
                if (result.equals("0")) {
                    AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.regenerate_otp));
                } else if (result.equals("1")) {
                    AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.please_enter_valid_email_id));
                } else if (result.equals("2")) {
                    AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.please_enter_email_id));
                } else if (result.equals("3")) {
                    AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.company_email_id_not_found));
                } else {
                    this.expectedEmailOtp = result;

                    emailCountText.setText("60");
                    resendEmailText.setVisibility(View.GONE);
                    resendEmailLayout.setVisibility(View.VISIBLE);

                    new CustomerOtpCountDownTimer(CustomerVerifyOTP.this, timeoutMillis).start();
                }
            } else if (stage.compareTo(REGISTER_STAGE) == 0) {
                if (result.equals(ResultCodes.resultCodeSuccess.toString())) {
                    AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.registration_successful));
                    // The result intent goes back to the caller with RESULT_OK, and finish then
                    // closes this screen.
                    Intent intent = new Intent(CustomerVerifyOTP.this, CustomerRegistration.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (result.equals(ResultCodes.resultCodeFailure.toString())) {
                    AppUtils.showToast(CustomerVerifyOTP.this, getResources().getString(R.string.registration_failed));
                }
            }
        }
    }
}
