/*
 * Verifies the OTP sent for a new beneficiary and lets the user request a fresh one after a
 * 60-second countdown. Digits come from an in-app keyboard bound to the OTP view; filling all six
 * digits or pressing submit calls verifyOtp, and onResendCodeClick triggers a resend. Both
 * requests report to the same onResult, so requestType is set just before each send to say which
 * reply to expect. A verified OTP finishes the screen with RESULT_OK, while a resent OTP replaces
 * transactionId and restarts the countdown.
 */
package com.fennotro.money_transfer.dmt.go_processing;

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
import com.fennotro.data.ResponseHolder;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCallback;
import com.fennotro.views.InAppKeyboard;
import otp.OtpCompletionListener;

import java.util.HashMap;

import org.json.JSONObject;

public class GPAddBeneficiaryVerificationCode extends AppCompatActivity implements ResultCallback, ResponseListener {

    public enum TimerStatus {
        STARTED, STOPPED
    }
    /**
     * Both are read from the launching intent and stay null unless both extras are present;
     * transactionId is replaced after each successful resend.
     */
    public String mobileNumber, transactionId;

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView tvMessage, tvResendCode, tvCounter;
    public LinearLayout layoutResend;
    private CountDownTimer countDownTimer;
    /**
     * 60 seconds in milliseconds; the "60" shown when the timer starts equals timerTimeout / 1000.
     */
    public final Long timerTimeout = 60000L;
    /**
     * Starts at 0 before any request is sent; onResult parses a reply only when this equals
     * requestTypeVerify or requestTypeResend.
     */
    public Integer requestType = 0;
    public final Integer requestTypeVerify = 1;
    public final Integer requestTypeResend = 2;
    /**
     * When true, a verified OTP returns an intent for GPBeneficiaries instead of GPAddBeneficiary;
     * it is read only if the MobileNumber and TransactionID extras are present too.
     */
    public Boolean isDeleteView = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_add_beneficiary_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        tvMessage = findViewById(R.id.tvMessage);
        tvResendCode = findViewById(R.id.tvResendCode);
        tvCounter = findViewById(R.id.tvCounter);
        layoutResend = findViewById(R.id.resend_layout);

        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Input comes from the in-app keyboard, so the system keyboard stays hidden
                v.onTouchEvent(event);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // The view has already handled the touch itself, so returning true marks the event
                // as consumed.
                return true;
            }
        });
        // Fires once the view holds all its digits, so a full code is sent without pressing
        // submit.
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public void onOtpCompleted() {
                verifyOtp();
            }
        });
        // The keyboard writes keys through this connection into the OTP view, and its submit key
        // calls back into onResult(Boolean).
        InputConnection ic = FormFields.openInputConnection(otpView);
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            tvMessage.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
            if (intent.hasExtra("isDeleteView")) {
                isDeleteView = intent.getBooleanExtra("isDeleteView", false);
            }
        }

        startResendTimer();
    }

    /**
     * Called on create and after each successful resend; any earlier timer is cancelled first so
     * two timers never update the same counter.
     */
    public final void startResendTimer() {
        tvResendCode.setVisibility(View.GONE);
        layoutResend.setVisibility(View.VISIBLE);
        tvCounter.setText("60");
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(timerTimeout, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division of the remaining milliseconds; for example, 59,987 ms shows
                // "59".
                tvCounter.setText(String.valueOf(l / 1000));
            }

            @Override
            public void onFinish() {
                // The counter is reset to 60 for the next round, and the resend link replaces the
                // countdown.
                tvCounter.setText(String.valueOf(timerTimeout / 1000));
                TimerStatus status = TimerStatus.STOPPED;
                layoutResend.setVisibility(View.GONE);
                tvResendCode.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    public final void verifyOtp() {
        Boolean allFieldsVerified;
        // Exactly six trimmed characters are required; for example, "12345" gets the toast and
        // nothing is sent.
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            allFieldsVerified = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        } else {
            allFieldsVerified = true;
        }

        if (allFieldsVerified) {
            // Set before sending so that onResult treats the reply as a verify response.
            requestType = requestTypeVerify;
            HashMap<String, String> params = new HashMap<>();
            params.put("trans_id", AppUtils.encrypt(transactionId));
            params.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));
            params.put("mobile_number", AppUtils.encrypt(mobileNumber));
            ApiRequestTask objApiRequestTask = new ApiRequestTask(this, this, ApiUrls.GP_VERIFY_BENEFICIARY, params, this, true);
            objApiRequestTask.send();
        }
    }

    @Override
    public final void onResult(Boolean isSubmit) {
        // A false value from the keyboard does nothing.
        if (isSubmit)
            verifyOtp();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            // compareTo compares the Integer values rather than the boxed object references.
            if (requestType.compareTo(requestTypeVerify) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals(ResponseHolder.OTP_VERIFIED.toString())) {
                        String remark = jsonObject.getString("remarks");
                        AppUtils.showToast(this, remark);
                        Intent intent;
                        // The result intent only names a screen; the caller acts on RESULT_OK, as
                        // GPAddBeneficiary does for request code 100.
                        if (isDeleteView)
                            intent = new Intent(this, GPBeneficiaries.class);
                        else
                            intent = new Intent(this, GPAddBeneficiary.class);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (status.equals(ResponseHolder.OTP_NOT_VERIFIED.toString())) {
                        // Clearing the code lets the user type a new one, and completing it calls
                        // verifyOtp again.
                        otpView.setText("");
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    // Missing keys or malformed JSON are only logged, and the screen stays as it
                    // is.
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(requestTypeResend) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals(ResponseHolder.OTP_RESENT.toString())) {
                        // The new trans_id is the one sent by the next verify or resend.
                        transactionId = jsonObject.getString("trans_id");
                        String remark = jsonObject.getString("remarks");
                        AppUtils.showToast(this, remark);
                        startResendTimer();
                    } else if (status.equals(ResponseHolder.OTP_NOT_RESENT.toString())) {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onResendCodeClick(View view) {
        // Marks the pending reply as a resend before sending; the current transactionId tells the
        // server which OTP to resend.
        requestType = requestTypeResend;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encrypt(mobileNumber));
        params.put("trans_id", AppUtils.encrypt(transactionId));
        ApiRequestTask objApiRequestTask = new ApiRequestTask(this, this, ApiUrls.GP_RESEND_BENEFICIARY_OTP, params, this, true);
        objApiRequestTask.send();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks don't update the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
