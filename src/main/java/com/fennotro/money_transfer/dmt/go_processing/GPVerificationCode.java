/*
 * Verifies the sender's mobile number with a six-digit OTP and, on success, opens the beneficiary
 * list for that sender. onCreate takes the mobile number and transaction ID from the launching
 * intent, links the in-app keyboard to the OTP field and starts a 60-second countdown that hides
 * the resend link until it ends. Both verifyOtp and onResendCodeClick set the shared state field
 * before posting, and onResult reads it to choose between the verification and resend parsers. A
 * verified reply becomes a list of GPBeneficiary objects plus the sender's name and limits, all
 * passed to GPBeneficiaries before this screen closes.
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
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;
import com.fennotro.views.InAppKeyboard;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import otp.OtpCompletionListener;

public class GPVerificationCode extends AppCompatActivity implements ResponseListener, ResultCallback {

    enum TimerStatus {
        STARTED,
        STOPPED
    }

    OtpView otpView;
    InAppKeyboard keyboard;

    TextView messageView, resendView, counterView;
    LinearLayout resendLayout;

    /**
     * These values tag the request kind kept in state; state begins at 0, which neither branch of
     * onResult accepts.
     */
    private static final int ONE = 1, TWO = 2;

    /**
     * Sixty seconds in milliseconds; the countdown starts from this value, and onFinish shows it
     * again as 60.
     */
    final Long timeoutMillis = 60000L;

    Integer
            state = 0,
            verifyState = ONE,
            resendState = TWO;

    /**
     * Both stay null unless the launching intent carries both extras. transactionId is overwritten
     * after each successful resend.
     */
    String mobileNumber, transactionId;

    CountDownTimer resendTimer;

    /**
     * The entry must trim to exactly six characters before anything is posted. A shorter or blank
     * entry only shows a toast and returns focus to the OTP field.
     */
    void verifyOtp() {
        Boolean isValid = true;

        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValid) {
            // Marks the pending request as a verification so its reply is parsed for
            // beneficiaries.
            state = verifyState;

            HashMap<String, String> getData = new HashMap<>();

            getData.put("trans_id", AppUtils.encrypt(transactionId));
            getData.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));
            getData.put("mobile_number", AppUtils.encrypt(mobileNumber));

            // No request payload is sent here, unlike the transfer verification screen; only the
            // transaction ID, OTP and mobile number are posted.
            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.GP_SENDER_VERIFY_OTP, getData, this, true);
            apiRequestTask.send();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_verification_code);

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
        // Both extras must be present before the fields are filled and the message names the
        // number the code was sent to.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");
            messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
        }

        // A full six-digit entry starts verification without a separate submit.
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
        // Only replies with flag false are read. Any JSON error or missing key throws, is caught
        // and is printed, so the user stays on this screen.
        if (!flag) {
            try {
                JSONObject jsonObject;
                String status, message;
                // state decides which parser runs; overlapping verify and resend requests are both
                // read by the one sent last.
                if (state.compareTo(verifyState) == 0) {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");

                    // The server message is shown for every verification status, before the status
                    // is checked.
                    AppUtils.showToast(this, message);

                    // For a verified sender, the name and three limit values are read as strings
                    // and forwarded unchanged.
                    if (status.equals(ResultCodes.SUCCESS.toString())) {
                        String userName = jsonObject.getString("user_name");
                        String remainingLimit = jsonObject.getString("remaining_limit");
                        String totalLimit = jsonObject.getString("total_limit");
                        String consumeLimit = jsonObject.getString("consume_limit");

                        // An empty beneficiary array still yields an empty list, and
                        // GPBeneficiaries opens with no entries.
                        ArrayList<GPBeneficiary> beneficiaryArrayList = new ArrayList<>();

                        JSONArray beneficiaryArray = jsonObject.getJSONArray("beneficiary");
                        // Each element must carry all fourteen keys; if one is missing, the whole
                        // reply is abandoned through the catch block and no screen change happens.
                        for (int i = 0; i < beneficiaryArray.length(); i++) {
                            JSONObject object = beneficiaryArray.getJSONObject(i);
                            String beneficiaryId = object.getString("beneficiary_id");
                            String beneficiaryName = object.getString("beneficiary_name");
                            String beneficiaryAccountNumber = object.getString("beneficiary_account_no");
                            String beneficiaryType = object.getString("beneficiary_type");
                            String bankIFSCCode = object.getString("beneficiary_ifsc_code");
                            String bankName = object.getString("beneficiary_bank_name");
                            String bankCode = object.getString("beneficiary_bank_code");
                            String isActive = object.getString("is_active");
                            String isVerified = object.getString("is_verified");
                            String verifiedOn = object.getString("verified_on");
                            String blurBTN = object.getString("verification_available");
                            String deleteBTN = object.getString("delete_available");
                            String disableBTN = object.getString("disabled_available");
                            String enableBTN = object.getString("enable_available");

                            // The constructor takes the beneficiary type before the account
                            // number, the reverse of the order the keys are read, so keep this
                            // argument order if fields are added.
                            GPBeneficiary beneficiary = new GPBeneficiary(
                                    beneficiaryId,
                                    beneficiaryName,
                                    beneficiaryType,
                                    beneficiaryAccountNumber,
                                    bankName,
                                    bankCode,
                                    bankIFSCCode,
                                    isActive,
                                    isVerified,
                                    verifiedOn,
                                    blurBTN,
                                    deleteBTN,
                                    disableBTN,
                                    enableBTN);
                            beneficiaryArrayList.add(beneficiary);
                        }

                        Intent intent = new Intent(this, GPBeneficiaries.class);
                        intent.putExtra("MobileNumber", mobileNumber);
                        intent.putExtra("user_name", userName);
                        intent.putExtra("remaining_limit", remainingLimit);
                        intent.putExtra("total_limit", totalLimit);
                        intent.putExtra("consume_limit", consumeLimit);
                        // The ArrayList resolves to the Serializable putExtra overload, so every
                        // GPBeneficiary in it must be serializable when the intent is delivered.
                        intent.putExtra("BeneficiaryList", beneficiaryArrayList);

                        startActivity(intent);
                        // Finishing removes the OTP screen, so going back from the beneficiary
                        // list skips it.
                        finish();

                    } else if (status.equals(ResultCodes.FAILED.toString())) {
                        // On failure only the entry is cleared; the message toast was already
                        // shown above.
                        otpView.setText("");
                    }
                } else if (state.compareTo(resendState) == 0) {
                    jsonObject = new JSONObject(result);
                    status = jsonObject.getString("status");
                    message = jsonObject.getString("message");

                    if (status.equals(ResultCodes.OTP_SENT.toString())) {
                        // The new transaction ID from the resend reply is what later verifications
                        // send.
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
     * Resets the resend row to show the countdown from 60 and starts a new one-second timer,
     * stored in resendTimer.
     */
    void startResendTimer() {
        resendView.setVisibility(View.GONE);


        resendLayout.setVisibility(View.VISIBLE);

        counterView.setText("60");

        resendTimer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onFinish() {
                // On completion the counter returns to 60, the countdown row hides and the resend
                // link appears.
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
                // Integer division truncates; for example, 8900 ms left displays 8.
                String value = String.valueOf(l / 1000);
                counterView.setText(value);
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it cannot touch views after the activity is gone.
        if (resendTimer != null) resendTimer.cancel();
        super.onDestroy();
    }

    /**
     * Posts an encrypted resend for the current number and transaction ID, setting state first so
     * onResult reads the reply as a resend.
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
        // true runs verifyOtp with its usual validation; false is ignored.
        if (value) verifyOtp();
    }

    /**
     * Keeps the system keyboard hidden when the OTP field is touched so the in-app keyboard is the
     * only input. Returning false lets OtpView process the touch as well.
     */
    private class OtpTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent e) {
            ((InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(otpView.getWindowToken(), 0);
            otpView.requestFocus();
            otpView.setSelected(true);
            return false;
        }
    }
}
