/*
 * Confirms a beneficiary with a six-digit OTP sent to the sender's mobile number and reports the
 * outcome back to the screen that started it. The mobile number and transaction ID arrive as
 * intent extras, the in-app keyboard types into the OTP field, and a 60-second countdown keeps the
 * resend link hidden until it runs out. The verify and resend requests each set the state field,
 * which tells onResult which reply shape to expect. On success the nested response object is
 * returned as the activity result. After a resend, the new transaction ID replaces the old one and
 * the countdown restarts.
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

public class GPVerifyBeneficiaryVerificationCode extends AppCompatActivity implements ResultCallback, ResponseListener {

    enum TimerStatus {
        STARTED,
        STOPPED
    }

    OtpView otpView;
    InAppKeyboard keyboard;

    TextView messageView, resendView, counterView;
    LinearLayout resendLayout;

    /**
     * These mark the request kind held in state; the starting 0 belongs to neither, so onResult
     * parses nothing before the first request.
     */
    private static final int ONE = 1, TWO = 2;

    /**
     * Countdown span; 60000 / 1000 gives the 60 shown when the timer ends.
     */
    final Long timeoutMillis = 60000L;

    Integer
            state = 0,
            verifyState = ONE,
            resendState = TWO;

    String mobileNumber, transactionId;

    private CountDownTimer resendTimer;

    /**
     * Rejects any entry that does not trim to six characters, with a toast and refocus. A valid
     * code is posted encrypted to the beneficiary OTP endpoint.
     */
    void verifyOtp() {
        Boolean isValid = true;

        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            // Recorded before the post so the reply is read by the verification branch.
            state = verifyState;

            HashMap<String, String> getData = new HashMap<>();

            getData.put("trans_id", AppUtils.encrypt(transactionId));
            getData.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));
            getData.put("mobile_number", AppUtils.encrypt(mobileNumber));

            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.GP_BENEFICIARY_VERIFY_OTP, getData, this, true);
            apiRequestTask.send();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_verify_beneficiary_verification_code);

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
        // Without both extras the number and transaction ID stay null, and the message keeps its
        // layout text.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
        }

        // Verification fires as soon as all six digits are entered.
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
        // Replies are parsed only when flag is false; a JSON error or missing key is caught and
        // printed, and the screen is left as it was.
        if (!flag) {
            try {
                JSONObject jsonObject;
                String status, message;
                // The reply is read as a verify or resend response according to the last request
                // sent.
                if (state.compareTo(verifyState) == 0) {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");

                    if (status.equals(ResultCodes.SUCCESS.toString())) {

                        // A success reply must contain a nested response object; without it the
                        // catch block runs and the activity stays open.
                        JSONObject response = jsonObject.getJSONObject("response");

                        Intent returnIntent = new Intent(this, GPBeneficiaries.class);
                        // Only the nested object, as a string under the response extra, goes back
                        // to the caller with RESULT_OK.
                        returnIntent.putExtra("response", response.toString());
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();

                    } else if (status.equals(ResultCodes.FAILED.toString())) {
                        // A rejected code is cleared and the server's reason is shown.
                        otpView.setText("");
                        AppUtils.showToast(this, message);
                    }
                } else if (state.compareTo(resendState) == 0) {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");

                    if (status.equals(ResultCodes.OTP_SENT.toString())) {
                        // Later verifications use the transaction ID issued by this resend.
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
     * Shows the countdown row from 60 with the resend link hidden and starts a fresh one-second
     * timer.
     */
    void startResendTimer() {
        resendView.setVisibility(View.GONE);


        resendLayout.setVisibility(View.VISIBLE);

        counterView.setText("60");

        resendTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onFinish() {
                // At zero the counter shows 60 again and the resend link replaces the countdown
                // row.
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
                // Seconds left, truncated; for example, 15999 ms shows 15.
                String value = String.valueOf(l / 1000);
                counterView.setText(value);
            }
        }.start();

    }

    /**
     * state becomes resend before the post so the reply takes the resend branch; the number and
     * current transaction ID are sent encrypted.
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
        // A true value runs the same checks and request as a full OTP entry; false has no effect.
        if (value) verifyOtp();
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so no tick or finish callback reaches views after destruction.
        if (resendTimer != null) resendTimer.cancel();
        super.onDestroy();
    }

    /**
     * A touch hides the system keyboard, keeping input on the in-app keyboard, and focuses the OTP
     * field. Returning false lets OtpView still receive the event.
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
