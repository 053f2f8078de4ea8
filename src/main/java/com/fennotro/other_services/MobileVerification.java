/*
 * Takes a mobile number and acceptance of the terms, then asks the server about that number before
 * registration. onSendClick checks the number and the checkbox, tags the request FIREBASE_REQUEST
 * and posts it. onResult either forwards the number to VerifyFirebaseMobileOTP and closes, or
 * shows a toast. A separate branch reads replies tagged OTP_REQUEST as JSON with status, otp and
 * message, and passes the number and OTP on to VerifyMobileOTPNormal.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.AppConstants;
import com.fennotro.VerifyMobileOTPNormal;
import com.fennotro.WebViewActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MobileVerification extends AppCompatActivity implements ResponseListener {

    public TextInputEditText mobileInput;
    public Button sendButton;
    public CheckBox termsCheckBox;

    /**
     * Tag of the latest request, compared by onResult against the two constants below; the initial
     * 0 matches neither.
     */
    public Integer requestType = 0;
    public final Integer OTP_REQUEST = 1;
    public final Integer FIREBASE_REQUEST = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        sendButton = findViewById(R.id.btnSend);
        termsCheckBox = findViewById(R.id.cbTerms);

        // The link phrase is chosen by language code, "hi" or "mr", with English for any other;
        // tapping it opens AppConstants.TERMS_URL in WebViewActivity under the localized terms
        // title.
        String text;
        if (AppUtils.getLanguageCode(MobileVerification.this).equals("hi")) {
            text = "नियम और शर्तों";
        } else if (AppUtils.getLanguageCode(MobileVerification.this).equals("mr")) {
            text = "अटी व शर्तींशी";
        } else {
            text = "Terms and Conditions";
        }
        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{
                new Pair<String, View.OnClickListener>(text, v -> {
                    Intent intent = new Intent(MobileVerification.this, WebViewActivity.class);
                    intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                    intent.putExtra("Url", AppConstants.TERMS_URL);
                    startActivity(intent);
                })
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the error stays while typing until
                // FormFields.isValidMobile accepts the text, and focus is pulled back to the
                // field.
                if (!FormFields.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        ViewUtils.setupButton(sendButton);
    }

    /**
     * An empty number, a bad number and an unchecked terms box each stop the request with their
     * own message; only a valid number with the box checked sends it.
     */
    public void onSendClick(View view) {
        Boolean isValid;

        if (FormFields.trimmedTextEquals(mobileInput, "")) {
            isValid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else if (FormFields.trimmedLength(mobileInput) == 10 && FormFields.isValidMobile(mobileInput)) {
            if (!termsCheckBox.isChecked()) {
                isValid = false;
                AppUtils.showToast(MobileVerification.this, getResources().getString(R.string.please_check_terms_and_conditions));
            } else {
                isValid = true;
            }
        } else {
            isValid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
        }
        if (isValid) {
            HashMap<String, String> request = new HashMap<>();
            FormFields.putEncryptedText(mobileInput, request, "mobile");

            // The tag is set before send so onResult reads the reply in the FIREBASE_REQUEST
            // branch.
            requestType = FIREBASE_REQUEST;
            new ApiRequestTask(MobileVerification.this, MobileVerification.this, ApiUrls.mobileVerifyUrl, request, MobileVerification.this, true).send();
        }
    }

    @Override
    public void onResult(String result, boolean isProcessed) {
        // Replies the request layer marks as processed are skipped.
        if (isProcessed) {
            return;
        }

        if (requestType.compareTo(OTP_REQUEST) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status "1" carries the OTP forward together with the trimmed number and the
                    // isDTRegistration flag, then closes this screen; any other status shows the
                    // server's message.
                    if (jsonObject.getString("status").equals("1")) {
                        String otp = jsonObject.getString("otp");
                        Intent intent = new Intent(MobileVerification.this, VerifyMobileOTPNormal.class);
                        intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                        intent.putExtra("OTP", otp);
                        intent.putExtra("isDTRegistration", true);
                        startActivity(intent);
                        finish();
                    } else {
                        AppUtils.showToast(MobileVerification.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } else if (requestType.compareTo(FIREBASE_REQUEST) == 0) {
            // Only these two result codes are handled; any other reply leaves the screen open with
            // no message.
            if (result.equals(ResultCodes.firebaseOtpRequired.toString())) {
                Intent intent = new Intent(MobileVerification.this, VerifyFirebaseMobileOTP.class);
                intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                startActivity(intent);
                finish();
            } else if (result.equals(ResultCodes.mobileExists.toString())) {
                AppUtils.showToast(MobileVerification.this, getResources().getString(R.string.mobile_number_already_exists));
            }
        }
    }
}
