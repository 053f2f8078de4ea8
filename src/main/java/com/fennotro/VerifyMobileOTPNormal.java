/*
 * Checks a six-digit code typed on an in-app keypad against a code held locally, then opens the
 * next screen for whichever flow flag the launching intent set. The expected code comes from the
 * intent or from a resend request; a resend posts the encrypted number and, on status "1",
 * replaces the code and restarts the 60-second countdown that hides the resend link. The SMS user
 * consent API is started in onCreate. A receiver registered between onResume and onPause opens the
 * consent screen, and the first six-digit run of the returned message is put into the code view.
 */
package com.fennotro;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.android.gms.common.api.Status;
import com.mukesh.OtpView;
import com.fennotro.b2c.UserRegistration;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FirebaseTokenLauncher;
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.other_services.EmailVerification;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class VerifyMobileOTPNormal extends AppCompatActivity implements ResultCallback, ResponseListener {

    InAppKeyboard keyboard;
    OtpView otpView;
    /**
     * expectedOtp is compared locally with the entered code; it starts as the intent's OTP extra
     * and is replaced by each successful resend response.
     */
    String mobileNumber = "", expectedOtp = "";
    LinearLayout resendLayout;
    TimerStatus timerStatus = TimerStatus.STARTED;
    TextView tvResendOTP, count;
    /**
     * 60000 ms, shown as 60 seconds and used as the length of each countdown.
     */
    final Long timeoutMillis = 60000L;
    private static final int SUBMIT_CODE = 0;
    String referCode = "", password = "";
    /**
     * verifyOtp acts on the first true flag in this same order; if none is true, a correct code
     * does nothing.
     */
    Boolean isRegistration = false, isGoogleRegistration = false, isForgotPassword = false,
            isLoginOTP = false, isDtRegistration = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile_otpnormal);

        keyboard = findViewById(R.id.keyboard);
        otpView = findViewById(R.id.otp_view);
        resendLayout = findViewById(R.id.resend_layout);
        tvResendOTP = findViewById(R.id.tvResendOTP);
        count = findViewById(R.id.count);

        Intent intent = getIntent();
        // Both extras are required; without them the number and expected code stay empty, so no
        // six-digit entry can match.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("OTP")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            expectedOtp = intent.getStringExtra("OTP");
            // ReferCode and Password are exclusive here: Password is read only when ReferCode is
            // absent.
            if(intent.hasExtra("ReferCode")) {
                referCode = intent.getStringExtra("ReferCode");
            } else if(intent.hasExtra("Password")) {
                password = intent.getStringExtra("Password");
            }

            // The else-if chain reads only the first flag extra present, so at most one flow flag
            // can become true.
            if(intent.hasExtra("isRegistration")) {
                isRegistration = intent.getBooleanExtra("isRegistration", false);
            } else if(intent.hasExtra("isGoogleRegistration")) {
                isGoogleRegistration = intent.getBooleanExtra("isGoogleRegistration", false);
            } else if(intent.hasExtra("isForgotPassword")) {
                isForgotPassword = intent.getBooleanExtra("isForgotPassword", false);
            } else if(intent.hasExtra("isLoginOTP")) {
                isLoginOTP = intent.getBooleanExtra("isLoginOTP", false);
            } else if(intent.hasExtra("isDTRegistration")) {
                isDtRegistration = intent.getBooleanExtra("isDTRegistration", false);
            }
        }
        count.setText(String.valueOf(timeoutMillis / 1000));
        startCountdown(); // Start the timer

        ViewUtils.styleLink(tvResendOTP);

        // Touches on the code view are consumed and its input connection is handed to the in-app
        // keyboard, so entry goes through that keyboard.
        otpView.setOnTouchListener(new TouchConsumer());
        InputConnection inputConnection = FormFields.openInputConnection(otpView);
        keyboard.setInputConnection(inputConnection);

        // The keyboard gets this activity as its submit listener, while filling every digit of the
        // code view calls verifyOtp directly.
        keyboard.setSubmitListener(this);
        otpView.setOtpCompletionListener(() -> verifyOtp());

        // Listening for an SMS starts here, before onResume registers the receiver that gets the
        // result.
        startSmartUserConsent();
    }

    private void startSmartUserConsent() {
        // Play services task call (method key 1568) that starts SMS retrieval
        com.google.android.gms.auth.api.phone.SmsRetrieverClient client = com.google.android.gms.auth.api.phone.SmsRetriever.getClient(this);
        // A null sender lets the consent prompt match a message from any sender.
        client.startSmsUserConsent(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        // The broadcast permission limits delivery to senders holding the Play services SEND
        // permission; onPause unregisters, so the receiver is live only while the screen is
        // resumed.
        registerReceiver(smsReceiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
    }

    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    // The status extra decides the branch; status codes other than the two handled
                    // below are ignored.
                    Status smsRetrieverStatus = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
                    switch (smsRetrieverStatus.getStatusCode()) {
                        case 0: // success
                            try {
                                Intent consentIntent = extras.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");
                                try {
                                    // Request code 2 ties the consent screen to the result handled
                                    // in onActivityResult.
                                    startActivityForResult(consentIntent, 2);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                    AppUtils.showToast(context, getResources().getString(R.string.failed_to_retrieve_otp));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 15: // timeout
                            try {
                                AppUtils.showToast(context, getResources().getString(R.string.failed_to_retrieve_otp_timeout_error));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                // Any failure here, such as missing extras, is printed and otherwise ignored.
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2 with RESULT_OK is handled, so a declined consent leaves the code view
        // unchanged.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                String otp = "";

                // Takes the first run of six digits: in "Your code is 482913." the match is
                // 482913, and in 12345678 it is 123456; with no match the view is set to empty
                // text.
                Pattern pattern = Pattern.compile("(\\d{6})");
                Matcher matcher = pattern.matcher(message);
                if (matcher.find()) {
                    otp  = matcher.group(0);
                }
                otpView.setText(otp);
            }
        }
    }

    @Override
    protected void onPause() {
        // The call is wrapped because unregisterReceiver throws if the receiver is not currently
        // registered.
        try {
            if (smsReceiver != null)
                unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    public void onResendCodeClick(View view) {
        HashMap<String, String> params = new HashMap<>();
        // The mobile number is encrypted with AppUtils.encrypt before it is sent to the resend
        // endpoint; the reply is handled in onResult(String, boolean).
        params.put("mobile", AppUtils.encrypt(mobileNumber));

        ApiRequestTask task = new ApiRequestTask(VerifyMobileOTPNormal.this, VerifyMobileOTPNormal.this, ApiUrls.RESEND_OTP, params, this, true);
        task.send();
    }

    @Override
    public void onResult(String response, boolean isError) {
        // Error responses are dropped with no message; a reply whose status is not "1" shows its
        // message field as a toast.
        if (!isError) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.getString("status").equals("1"))  {
                    // The new code replaces the previous one, so only the latest code is accepted.
                    expectedOtp = json.getString("otp");
                    startCountdown(); // Restart the timer after resending
                } else {
                    String message = json.getString("message");
                    AppUtils.showToast(VerifyMobileOTPNormal.this, message);
                }
            } catch (Exception e) {
                // Malformed JSON or a missing field is only printed.
                e.printStackTrace();
            }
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
        // The trimmed text must be exactly six characters; anything else shows a toast and keeps
        // focus on the view.
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            isValid = false;
            AppUtils.showToast(VerifyMobileOTPNormal.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            // The entered code is trimmed and compared with expectedOtp without any server call; a
            // mismatch sets an error on the view.
            if (!otpView.getText().toString().trim().equals(expectedOtp)) {
                otpView.setError(getResources().getString(R.string.please_enter_valid_otp));
                otpView.requestFocus();
            }
            else {

                // Each flow opens its next screen and reaches finish below, except login and the
                // no-flag case, which return first.
                if(isRegistration) {
                    Intent intent = new Intent(VerifyMobileOTPNormal.this, MobileNumberVerified.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    intent.putExtra("ReferCode", referCode);
                    startActivity(intent);
                } else if(isGoogleRegistration) {
                    Intent intent = new Intent(VerifyMobileOTPNormal.this, UserRegistration.class);
                    // The intent carries no extras; RESULT_OK goes back to the caller once finish
                    // runs below.
                    setResult(RESULT_OK, intent);
                } else if (isForgotPassword) {
                    Intent intent = new Intent(VerifyMobileOTPNormal.this, ForgotPassword.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    startActivity(intent);
                } else if(isLoginOTP) {
                    // Credentials are saved before the token fetch and navigation begin.
                    AppUtils.saveLoginCredentials(VerifyMobileOTPNormal.this, mobileNumber, password);
                    new FirebaseTokenLauncher(true, false).fetchTokenAndNavigate(VerifyMobileOTPNormal.this, VerifyMobileOTPNormal.this);
                    return;
                } else if(isDtRegistration) {
                    Intent intent = new Intent(VerifyMobileOTPNormal.this, EmailVerification.class);
                    intent.putExtra("MobileNumber", mobileNumber);
                    startActivity(intent);
                } else {
                    return;
                }
                finish();
            }
        }
    }

    /**
     * Swaps the resend link for the counting layout and starts a new 60-second timer that ticks
     * once per second.
     */
    private void startCountdown() {
        tvResendOTP.setVisibility(View.GONE);
        timerStatus = TimerStatus.STARTED;
        resendLayout.setVisibility(View.VISIBLE);
        new CountDownTimer(timeoutMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Whole seconds remain after integer division, so 42700 ms left shows 42.
                count.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {
                count.setText(String.valueOf(timeoutMillis / 1000));
                // The counter ends at 60, the same value timeoutMillis / 1000 gives for 60000 ms.
                count.setText("60");
                timerStatus = TimerStatus.STARTED;
                // When time runs out the counting layout hides and the resend link shows, so
                // another code can be requested.
                resendLayout.setVisibility(View.GONE);
                tvResendOTP.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    private enum TimerStatus {
        STARTED,
        STOPPED,
    }

}
