/*
 * Runs the OTP step that confirms a sender before their beneficiary list is returned. onCreate
 * takes the mobile number and transaction id from the launching intent, connects the in-app
 * keyboard to the OTP field and starts a 60-second countdown that hides the resend link. A
 * six-digit code is submitted either when the OTP view reports completion or when the keyboard
 * submits. Verify and resend requests share one response callback, and requestMode tells it which
 * reply is arriving. A verified reply is parsed into a beneficiary list, handed back with
 * setResult(RESULT_OK) and the screen closes.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import com.fennotro.TouchConsumer;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputConnection;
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

public class GPBeneficiaryVerificationCode extends AppCompatActivity implements ResultCallback, ResponseListener {

    public enum TimerStatus {
        STARTED,
        STOPPED,
    }

    /**
     * Countdown length in milliseconds, so the counter first shows 60000 / 1000 = 60 seconds.
     */
    public final Long timerDurationMillis = 60000L;
    public LinearLayout resendLayout;
    public TextView resendView, counterView, messageView;
    public OtpView otpView;
    public InAppKeyboard keyboard;
    private CountDownTimer resendTimer;

    public String mobileNumber, transactionId;

    /**
     * Set to MODE_VERIFY or MODE_RESEND just before each request, because both requests report to
     * the same onResult and it is the only way to tell the replies apart; 0 means no request has
     * been sent yet.
     */
    public Integer requestMode = 0;
    public final Integer MODE_VERIFY = 1, MODE_RESEND = 2;

    @Override
    public final void onResult(String result, boolean flag) {
        if (! flag) {
            if(requestMode.compareTo(MODE_VERIFY) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(GPBeneficiaryVerificationCode.this, message);
                    // The message is toasted for every verify status; only OTP_VERIFIED goes on to
                    // read the user name, the three limits and the beneficiary array.
                    if (status.equals(ResultCodes.OTP_VERIFIED.toString())) {
                        String name = jsonObject.getString("user_name");
                        String remainingLimit = jsonObject.getString("remaining_limit");
                        String totalLimit = jsonObject.getString("total_limit");
                        String consumeLimit = jsonObject.getString("consume_limit");

                        ArrayList<GPBeneficiary> list = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("beneficiary");
                        // Each array entry becomes one GPBeneficiary; an empty array gives an
                        // empty list, which is still returned.
                        for(int i = 0; i < jsonArray.length(); i++) {
                             JSONObject object = jsonArray.getJSONObject(i);
                             String id = object.getString("beneficiary_id");
                             String beneficiaryName = object.getString("beneficiary_name");
                             String beneficiaryAccountNo = object.getString("beneficiary_account_no");
                             String beneficiaryType = object.getString("beneficiary_type");
                             String beneficiaryIFSCCode = object.getString("beneficiary_ifsc_code");
                             String beneficiaryBankName = object.getString("beneficiary_bank_name");
                             String beneficiaryBankCode = object.getString("beneficiary_bank_code");
                             String isActive = object.getString("is_active");
                             String isVerified = object.getString("is_verified");
                             String verifiedOn = object.getString("verified_on");
                             String verificationAvailable = object.getString("verification_available");
                             String deleteAvailable = object.getString("delete_available");
                             String disabledAvailable = object.getString("disabled_available");
                             String enableAvailable = object.getString("enable_available");

                             GPBeneficiary beneficiary = new GPBeneficiary(
                                     id, beneficiaryName, beneficiaryType, beneficiaryAccountNo, beneficiaryBankName, beneficiaryBankCode, beneficiaryIFSCCode,
                                     isActive, isVerified, verifiedOn,verificationAvailable, deleteAvailable, disabledAvailable, enableAvailable
                             );
                             list.add(beneficiary);
                        }
                        Intent intent = new Intent(GPBeneficiaryVerificationCode.this, GPBeneficiaries.class);
                        intent.putExtra("user_name", name);
                        intent.putExtra("remaining_limit", remainingLimit);
                        intent.putExtra("total_limit", totalLimit);
                        intent.putExtra("consume_limit", consumeLimit);
                        intent.putExtra("BeneficiaryList", list);
                        // The list and limits go back to the activity that started this one as a
                        // RESULT_OK result, and finish() closes the OTP screen.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (status.equals(ResultCodes.OTP_INVALID.toString())) {
                        // A wrong code clears the field so a fresh six digits can be entered and
                        // completed again.
                        otpView.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(requestMode.compareTo(MODE_RESEND) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals(ResultCodes.OTP_RESENT.toString())) {
                        // The resend reply carries a new transaction id, which replaces the old
                        // one so the next verify request sends it.
                        transactionId = jsonObject.getString("trans_id");
                        String remarks = jsonObject.getString("remarks");
                        AppUtils.showToast(GPBeneficiaryVerificationCode.this, remarks);

                        // Restarting the countdown hides the resend link again for another 60
                        // seconds.
                        startResendTimer();
                    } else if (status.equals(ResultCodes.OTP_RESEND_FAILED.toString())) {
                        AppUtils.showToast(GPBeneficiaryVerificationCode.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onResult(Boolean result) {
        // Called with true when the keyboard submits, as this activity is its submit listener;
        // false does nothing.
        if (result) {
            submitOtp();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_beneficiary_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);
        resendView = findViewById(R.id.tvResendCode);
        counterView = findViewById(R.id.tvCounter);
        resendLayout = findViewById(R.id.resend_layout);

        otpView.setOnTouchListener(new TouchConsumer());

        // The in-app keyboard types through the OTP view's input connection and reports submit
        // back to this activity.
        InputConnection ic = FormFields.openInputConnection(otpView);
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // Both extras must be present; if either is missing, mobileNumber and transactionId stay
        // null and the message keeps its layout text.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("TransactionID")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            transactionId = intent.getStringExtra("TransactionID");

            messageView.setText(getResources().getString(R.string.verification_code_msg) +  " " + mobileNumber);
        }

        // Completing the OTP view submits at once, so the code can be sent without pressing
        // submit.
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public final void onOtpCompleted() {
                submitOtp();
            }
        });

        startResendTimer();
    }

    /**
     * Hides the resend link and shows the counter layout, then counts down in one-second ticks; on
     * finish the layout is hidden and the link shown, so a resend is only possible after the full
     * wait.
     */
    public final void startResendTimer() {
        resendView.setVisibility(View.GONE);

        resendLayout.setVisibility(View.VISIBLE);
        counterView.setText(String.valueOf(timerDurationMillis / 1000));

        resendTimer = new CountDownTimer(timerDurationMillis, 1000) {
            @Override
            public final void onTick(long millisUntilFinished) {
                // Ticks can arrive slightly late, so for example 59400 ms left shows 59.
                counterView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public final void onFinish() {
                // Resets the counter text to 60 so it is ready for the next countdown.
                counterView.setText(String.valueOf(timerDurationMillis / 1000));
                resendLayout.setVisibility(View.GONE);
                resendView.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    public void onResendCodeClick(View view) {
        // The mode is set before sending so the reply is parsed as a resend.
        requestMode = MODE_RESEND;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encrypt(mobileNumber));
        params.put("trans_id", AppUtils.encrypt(transactionId));
        new ApiRequestTask(this, this, ApiUrls.GP_BENEFICIARY_OTP_RESEND, params, this, true).send();
    }

    public final void submitOtp() {
        Boolean flag = true;
        // Rejects an empty field or any trimmed length other than 6; for example "12345" has
        // length 5, shows the toast and sends nothing.
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            flag = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (flag) {
            // The trimmed code is encrypted along with the transaction id and mobile number before
            // sending.
            requestMode = MODE_VERIFY;
            HashMap<String, String> params = new HashMap<>();
            params.put("trans_id", AppUtils.encrypt(transactionId));
            params.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));
            params.put("mobile_number", AppUtils.encrypt(mobileNumber));
            new ApiRequestTask(this, this, ApiUrls.GP_BENEFICIARY_OTP_VERIFY, params, this, true).send();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the running countdown so its callbacks don't touch views after the activity is
        // destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }
}
