/*
 * Starts sign-up by taking a ten-digit mobile number, reading any referral code from an incoming
 * Firebase Dynamic Link, and asking the server for a mobile OTP. onCreate closes the screen if
 * saved login or Google-login credentials exist; otherwise it resolves the dynamic link and shows
 * the refer code. onSendClick validates the number, sets currentState to mobileOtpState and posts
 * the encrypted number. onResult then sends a NEW_USER reply on to CustomerVerifyMobileOTP with
 * the number and refer code. A second branch, for checkMobileState, reads a JSON status reply and
 * opens VerifyMobileOTPNormal with the server's OTP.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class CustomerMobileVerification extends AppCompatActivity implements ResponseListener {

    public EditText mobileField;
    public Button sendButton;
    public LinearLayout referLayout;
    public TextView referMessageView;

    public Integer currentState = 0;
    public final Integer mobileOtpState = 2;
    public final Integer checkMobileState = 1;

    public String referCode = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_mobile_verification);

        mobileField = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);
        referLayout = findViewById(R.id.refer_layout);
        referMessageView = findViewById(R.id.tvReferMessage);

        SharedPreferences preferences = getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        SharedPreferences preferences2 = getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        // Either pair of stored credentials counts as already signed in. finish only schedules the
        // close, so the rest of onCreate, including the text watcher setup, still runs.
        if ((preferences.contains("username") && preferences.contains("password")) ||
                (preferences2.contains("email") && preferences2.contains("pass"))) {
            finish();
        } else {

            try {
                // getDynamicLink resolves the link from the launching intent asynchronously. The
                // listeners are registered with this activity, so Play services removes them when
                // the activity stops.
                Task task = FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());

                task.addOnSuccessListener(this, new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // data is null when the app was opened without a dynamic link.
                        PendingDynamicLinkData data = (PendingDynamicLinkData) result;
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (data != null) {
                            Uri linkData = data.getLink();
                            if (linkData != null) {
                                String link = linkData.toString();
                                if (link != null) {
                                    deepLink = Uri.parse(link);
                                }
                            }
                        }
                        // getBooleanQueryParameter returns false for "false" or "0", and true for
                        // any other present value. For example, ?referrer=AB12 counts as a
                        // referral while ?referrer=0 does not; a missing parameter gives the
                        // default false.
                        boolean isReferral = deepLink != null && deepLink.getBooleanQueryParameter("referrer", false);

                        if (isReferral) {
                            String referrer = deepLink.getQueryParameter("referrer");
                            if (referrer != null) {
                                referCode = referrer;
                                // The code is kept in referCode for the next screen and shown
                                // through the refer_code_applied format string.
                                referMessageView.setText(String.format(getResources().getString(R.string.refer_code_applied), referCode));
                                referLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                });
                // A failed lookup is only logged; referCode stays empty and the refer layout stays
                // hidden.
                task.addOnFailureListener(this, new OnFailureLogger());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the error appears while the number is still being
                // typed, whenever isValidMobile rejects the partial text.
                if (!FormFields.isValidMobile(mobileField)) {
                    mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileField.requestFocus();
                }
            }
        });

        ViewUtils.applyRipple(sendButton);
    }

    @Override
    public final void onResult(String result, boolean hasError) {
        if (!hasError) {
            if (currentState.compareTo(mobileOtpState) == 0) {
                if (result.equals(ResultCodes.NEW_USER.toString())) {
                    Intent intent = new Intent(CustomerMobileVerification.this, CustomerVerifyMobileOTP.class);
                    // Stores the trimmed number under "MobileNumber" for the OTP screen.
                    FormFields.putTrimmedExtra(mobileField, intent, "MobileNumber");
                    intent.putExtra("ReferCode", referCode);
                    startActivity(intent);
                    finish();
                } else if (result.equals(ResultCodes.EXISTING_USER.toString())) {
                    AppUtils.showToast(CustomerMobileVerification.this, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (currentState.compareTo(checkMobileState) == 0) {
                try {
                    // Expects {"status": "1", "otp": ...}. Any other status shows the server's
                    // "message" text as a toast, and a missing key throws and is only logged.
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        String otp = jsonObject.getString("otp");

                        Intent intent = new Intent(CustomerMobileVerification.this, VerifyMobileOTPNormal.class);
                        intent.putExtra("MobileNumber", mobileField.getText().toString().trim());
                        intent.putExtra("ReferCode", referCode);
                        intent.putExtra("OTP", otp);
                        intent.putExtra("isRegistration", true);
                        startActivity(intent);
                        finish();
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(CustomerMobileVerification.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onSendClick(View view) {
        boolean isReadyToSend = true;

        if (FormFields.trimmedTextEquals(mobileField, "")) {
            isReadyToSend = false;
            mobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileField.requestFocus();
        } else {
            // Needs exactly ten characters after trimming and isValidMobile to pass. For example,
            // " 9876543210 " trims to ten characters and is then checked by isValidMobile.
            if (!(FormFields.trimmedLength(mobileField) == 10 && FormFields.isValidMobile(mobileField))) {
                isReadyToSend = false;
                mobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                mobileField.requestFocus();
            }
        }

        if (isReadyToSend) {
            HashMap<String, String> map = new HashMap<>();
            FormFields.putEncryptedText(mobileField, map, "mobile");
            // Set before sending so that onResult reads the reply as a new-user or existing-user
            // code.
            currentState = mobileOtpState;
            new ApiRequestTask(this, CustomerMobileVerification.this, ApiUrls.MOBILE_OTP, map, this, true).send();
        }
    }

}
