/*
 * Collects a six-digit OTP for a money transfer and posts it to the transfer OTP endpoint,
 * encrypted together with the transaction ID, mobile number and request payload. onCreate reads
 * those values from the launching intent, connects the in-app keyboard to the OTP field and starts
 * a 60-second countdown before the resend link appears. The shared state field records whether the
 * last request was a verify or a resend, and onResult uses it to pick how to read the reply. A
 * verified reply goes back to the caller as the activity result. After a resend, the new
 * transaction ID replaces the old one and the countdown restarts.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.OtpView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;

import otp.OtpCompletionListener;

public class GPTransferVerificationCode extends AppCompatActivity implements ResultCallback, ResponseListener {

    enum TimerStatus {
        STARTED,
        STOPPED
    }

    OtpView otpView;
    InAppKeyboard keyboard;

    TextView messageView, resendView, counterView;
    LinearLayout resendLayout;

    /**
     * These are the request kinds stored in state. The initial 0 matches neither branch of
     * onResult, so a reply that arrives before any request is sent is ignored.
     */
    private static final int ONE = 1, TWO = 2;

    /**
     * Countdown length before resend is offered; dividing by 1000 gives the 60 shown on screen.
     */
    final Long timeoutMillis = 60000L;

    Integer
            state = 0,
            verifyState = ONE,
            resendState = TWO;

    /**
     * request starts empty and changes only when the intent carries all three extras; verifyOtp
     * encrypts and sends whatever value it holds.
     */
    String mobileNumber, transactionId, request = "";

    private CountDownTimer resendTimer;

    /**
     * Only a code that trims to exactly six characters is sent. For example, "12345" shows a toast
     * and refocuses the field with no network call.
     */
    void verifyOtp() {
        Boolean isValid = true;

        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            // Set before sending so the reply is parsed by the verification branch of onResult.
            state = verifyState;

            HashMap<String, String> getData = new HashMap<>();

            getData.put("trans_id", AppUtils.encrypt(transactionId));
            getData.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));
            getData.put("mobile_number", AppUtils.encrypt(mobileNumber));
            getData.put("request", AppUtils.encrypt(request));

            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.GP_TRANSFER_VERIFY_OTP, getData, this, true);
            apiRequestTask.send();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_transfer_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);

        messageView = findViewById(R.id.tvMessage);
        resendView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);

        resendLayout = findViewById(R.id.resend_layout);

        otpView.setOnTouchListener(new OtpTouchListener());
        InputConnection inputConnection = FormFields.openInputConnection(otpView);

        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // All three extras must be present; otherwise every field keeps its default and the
        // message line keeps its layout text.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID") && intent.hasExtra("Request")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
            request = intent.getStringExtra("Request");
        }

        // Typing the last digit triggers verification on its own, through the same checks as a
        // keyboard submit.
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyOtp();
            }
        });

        startResendTimer();
    }

    // Parse server response
    @Override
    public void onResult(String result, boolean flag) {
        // Replies are handled only when flag is false. Each one is read as JSON with status and
        // message keys, and a parse error or missing key is caught and printed, leaving the screen
        // unchanged.
        if (!flag) {
            try {
                JSONObject jsonObject;
                String status, message;
                // state identifies the request this reply answers; when a resend and a verify
                // overlap, the reply is read as whichever was sent last.
                if (state.compareTo(verifyState) == 0) {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");

                    if (status.equals(ResultCodes.SUCCESS.toString())) {
                        // On success the whole response JSON goes back to the caller under the
                        // Response extra with RESULT_OK, and this screen closes.
                        Intent returnIntent = new Intent(this, GPMoneyTransfer.class);
                        returnIntent.putExtra("Response", jsonObject.toString());
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();

                    } else if (status.equals(ResultCodes.FAILED.toString())) {
                        // On failure the entry is cleared for a fresh code, and the server message
                        // is shown.
                        otpView.setText("");
                        AppUtils.showToast(this, message);
                    }
                } else if (state.compareTo(resendState) == 0) {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");

                    if (status.equals(ResultCodes.OTP_SENT.toString())) {
                        // The resend issues a new transaction ID, which the next verifyOtp call
                        // sends instead of the old one.
                        transactionId = jsonObject.getString("trans_id");
                        String remarks = jsonObject.getString("remarks");
                        AppUtils.showToast(this, remarks);
                        startResendTimer();
                    } else if (status.equals(ResultCodes.OTP_NOT_SENT.toString())) {
                        AppUtils.showToast(this, message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the resend link, shows the countdown row starting at 60, then ticks once a second.
     * Each call builds and stores a new timer.
     */
    void startResendTimer() {
        resendView.setVisibility(View.GONE);


        resendLayout.setVisibility(View.VISIBLE);

        counterView.setText("60");

        resendTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onFinish() {
                // When time runs out, the counter is reset to 60 and the countdown row gives way
                // to the resend link.
                String value = String.valueOf(timeoutMillis / 1000);
                counterView.setText(value);

                TimerStatus timerStatus1 = TimerStatus.STARTED;

                timerStatus1 = TimerStatus.STOPPED;

                if (TimerStatus.STOPPED == timerStatus1){
                    resendLayout.setVisibility(View.GONE);
                    resendView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTick(long l) {
                // Shows whole seconds left, truncated; for example, 42700 ms shows 42.
                String value = String.valueOf(l / 1000);
                counterView.setText(value);
            }
        }.start();

    }

    /**
     * Switches state to resend before posting, so the reply takes the resend branch. The current
     * mobile number and transaction ID are sent, both encrypted.
     */
    public void onResendCodeClick(View view) {
        state = resendState;

        HashMap<String, String> getData = new HashMap<String, String>();
        getData.put("mobile_number", AppUtils.encrypt(mobileNumber));
        getData.put("trans_id", AppUtils.encrypt(transactionId));

        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.GP_RESEND_OTP, getData, this, true);
        apiRequestTask.send();
    }

    @Override
    public void onResult(Boolean value) {
        // true runs the same validation and request as a completed OTP entry; false does nothing.
        if (value) verifyOtp();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the views of a destroyed activity.
        if (resendTimer != null) resendTimer.cancel();
        super.onDestroy();
    }

    /**
     * On touch, hides the system soft keyboard so digits come only from the in-app keyboard, and
     * keeps focus on the OTP field. Returning false leaves the event unconsumed, so OtpView still
     * handles it.
     */
    private class OtpTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent e) {
            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(otpView.getWindowToken(), 0);
            otpView.requestFocus();
            otpView.setSelected(true);
            return false;
        }
    }
}
