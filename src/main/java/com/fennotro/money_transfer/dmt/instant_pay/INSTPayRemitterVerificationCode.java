/*
 * Collects a 6-character one-time code and sends it for one of two checks, remitter verification
 * or confirmation of a beneficiary deletion. onCreate picks the mode from the intent extras.
 * Typing is limited to the in-app keyboard wired to the OTP view. Either the OTP view's completion
 * listener or the keyboard's submit callback calls submitOtp, which validates the code and posts
 * it to the endpoint for the chosen mode. On status "1", onResult sets RESULT_OK and finishes. In
 * the remitter mode it does so only when the server marks the remitter verified.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import otp.OtpCompletionListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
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
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class INSTPayRemitterVerificationCode extends AppCompatActivity implements ResultCallback, ResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView messageView;
    /**
     * Which of these are set depends on the extras read in onCreate; remitterId is posted in both
     * modes.
     */
    public String mobileNumber, beneficiaryId, remitterId;
    /**
     * Both start false, so without the matching extras submitOtp uses the remitter-verification
     * branch.
     */
    public Boolean isDeleteBeneficiary = false, isRegistration = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_instpay_remitter_verification_code);

        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        messageView = findViewById(R.id.tvMessage);

        // Input comes from the in-app keyboard only
        otpView.setOnTouchListener((v, event) -> true);

        // The keyboard writes into the OTP view through this connection, since direct touch input
        // is blocked above.
        InputConnection ic = FormFields.openInputConnection(otpView);
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(INSTPayRemitterVerificationCode.this);

        Intent intent = getIntent();
        // Without RemitterID no extra is read, the message keeps its layout text and both modes
        // stay off.
        if(intent.hasExtra("RemitterID")) {
            remitterId = intent.getStringExtra("RemitterID");
            // MobileNumber is checked first, so when it is present any deletion extras are ignored
            // and remitter verification runs.
            if (intent.hasExtra("MobileNumber")) {
                mobileNumber = intent.getStringExtra("MobileNumber");
                messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + mobileNumber);
                if (intent.hasExtra("isRegistration")) {
                    isRegistration = intent.getBooleanExtra("isRegistration", false);
                }
            } else if (intent.hasExtra("BeneficiaryID") && intent.hasExtra("isDeleteBeneficiary")) {
                beneficiaryId = intent.getStringExtra("BeneficiaryID");
                // In deletion mode no number is known, so the generic mobile-number string follows
                // the message.
                messageView.setText(getResources().getString(R.string.verification_code_msg) + " " + getResources().getString(R.string.mobile_number));
                isDeleteBeneficiary = intent.getBooleanExtra("isDeleteBeneficiary", false);
            }
        }

        // Submits automatically once the OTP view reports completion, with no button press needed.
        otpView.setOtpCompletionListener(new OtpCompletionListener() {
            @Override
            public final void onOtpCompleted() {
                submitOtp();
            }
        });
    }

    @Override
    public final void onResult(Boolean status) {
        if (status) {
            submitOtp();
        }
    }

    public final void submitOtp() {
        Boolean isValidate = true;

        // Any trimmed length other than 6, empty included, shows the toast and sends nothing;
        // "12345" fails, "123456" passes.
        if (FormFields.trimmedTextEquals(otpView, "") || FormFields.trimmedLength(otpView) != 6) {
            isValidate = false;
            AppUtils.showToast(INSTPayRemitterVerificationCode.this, getResources().getString(R.string.please_enter_valid_otp));
            otpView.requestFocus();
        }

        if (isValidate) {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("remitterid", AppUtils.encrypt(remitterId));
            postData.put("otp", AppUtils.encrypt(otpView.getText().toString().trim()));

            String url;
            // Both modes post remitterid and otp. Deletion adds beneficiaryid and uses the
            // delete-verify URL, and the other mode adds mobile_number and uses the
            // remitter-verification URL.
            if(isDeleteBeneficiary) {
                postData.put("beneficiaryid", AppUtils.encrypt(beneficiaryId));
                url = ApiUrls.INSTPAY_DELETE_BENEFICIARY_VERIFY;
            } else {
                postData.put("mobile_number", AppUtils.encrypt(mobileNumber));
                url = ApiUrls.INSTPAY_REMITTER_VERIFICATION;
            }
            ApiRequestTask apiRequestTask = new ApiRequestTask(INSTPayRemitterVerificationCode.this, INSTPayRemitterVerificationCode.this, url, postData, this, true);
            apiRequestTask.send();
        }
    }

    @Override
    public final void onResult(String result, boolean flag) {
        // Only a false flag is parsed; with a true flag the screen stays open.
        if (!flag) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String Status = jsonObject.getString("status");
                String Message = jsonObject.getString("message");
                AppUtils.showToast(INSTPayRemitterVerificationCode.this, Message);
                if (Status.equals("1")) {
                    Intent intent;
                    // A confirmed deletion finishes at once without reading "data".
                    if(isDeleteBeneficiary) {
                        intent = new Intent(INSTPayRemitterVerificationCode.this, INSTPayBeneficiaries.class);
                    } else {
                        // A missing "data", "remitter", "id" or "is_verified" key throws
                        // JSONException, which is only printed, leaving the screen open.
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject remitter = data.getJSONObject("remitter");
                        String RemitterID = remitter.getString("id");
                        String IsVerified = remitter.getString("is_verified");
                        // Any is_verified other than "1" returns after the toast, so the user can
                        // enter another code.
                        if (IsVerified.equals("1")) {
                            if (isRegistration) {
                                // The registration screen opened this one with request code 1234
                                // and finishes itself on this RESULT_OK.
                                intent = new Intent(INSTPayRemitterVerificationCode.this, INSTPayRemitterRegistration.class);
                            } else {
                                intent = new Intent(INSTPayRemitterVerificationCode.this, INSTPayMobileVerification.class);
                            }
                        } else {
                            return;
                        }
                    }
                    // The intent only carries RESULT_OK back to the caller; it does not start the
                    // named screen.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static final int NO_ARG = 0;
}
