/*
 * Takes the remitter's mobile number through an on-screen keyboard, checks it and the terms box,
 * and sends an encrypted OTP request for that number. The reply is routed by onRemitterLoaded. A
 * found, active remitter goes on to INSTPayBeneficiaries and this screen closes. An unknown or
 * unverified remitter is sent to registration or code entry, and a successful return from those
 * sends the request again. The bank or UPI mode from the launching intent is passed along to the
 * beneficiaries screen.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import com.fennotro.TouchConsumer;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;

import com.fennotro.data.FormFields;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.AppConstants;
import com.fennotro.WebViewActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ResultCodes;
import com.fennotro.ecommerce.data.EcommerceApiCallback;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;
import com.fennotro.views.InAppKeyboard;

import java.util.ArrayList;
import java.util.HashMap;

import remitter.RemitterResponseListener;

public class INSTPayMobileVerification extends AppCompatActivity implements ResultCallback, RemitterResponseListener {

    public TextInputEditText mobileNumberInput;
    public CheckBox termsCheckBox;
    public InAppKeyboard keyboard;
    /**
     * Read from the launching intent and forwarded unchanged to INSTPayBeneficiaries.
     */
    public Boolean bankMoneyTransfer = false, upiMoneyTransfer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_mobile_verification);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);
        termsCheckBox = findViewById(R.id.cbTerms);

        mobileNumberInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileNumberInput.setTextIsSelectable(true);
        mobileNumberInput.setOnTouchListener(new TouchConsumer());
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit that leaves an invalid number marks the field with an error and keeps
                // focus on it.
                if (!FormFields.isValidMobile(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }
        });

        // The keyboard writes into the field through this input connection, and its submit key
        // calls onResult on this activity.
        InputConnection inputConnection = mobileNumberInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        Intent intent = getIntent();
        // bank_mt is read first; when it is present, upi_mt is ignored even if also present, which
        // leaves UPI mode off.
        if (intent.hasExtra("bank_mt")) {
            bankMoneyTransfer = intent.getBooleanExtra("bank_mt", false);
        } else if (intent.hasExtra("upi_mt")) {
            upiMoneyTransfer = intent.getBooleanExtra("upi_mt", false);
        }

        // The linked phrase defaults to English and switches for the "hi" and "mr" language codes.
        String prefix = "Terms and Conditions";
        if (AppUtils.getLanguageCode(this).equals("hi")) {
            prefix = "नियम और शर्तों";
        } else if (AppUtils.getLanguageCode(this).equals("mr")) {
            prefix = "अटी व शर्तींशी";
        }

        // Tapping the phrase opens the terms page in WebViewActivity.
        Pair<String, View.OnClickListener> pair = new Pair<String, View.OnClickListener>(prefix, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webViewIntent = new Intent(INSTPayMobileVerification.this, WebViewActivity.class);
                webViewIntent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                webViewIntent.putExtra("Url", AppConstants.TERMS_AND_CONDITIONS_URL);
                startActivity(webViewIntent);
            }
        });
        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{ pair });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The registration and verification screens are both started with 1234, so a successful
        // return from either sends the OTP request again for the same number.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            sendOtp();
        }
    }

    @Override
    public void onResult(Boolean key) {
        // Only a true value from the keyboard starts validation; false is ignored.
        if (key) {
            Boolean valid = Boolean.TRUE;
            // The checks run in order and only the first failure is reported: empty, then not ten
            // characters long or invalid, then terms unchecked; for example "98765" fails the
            // length check.
            if (FormFields.trimmedTextEquals(mobileNumberInput, "")) {
                valid = Boolean.FALSE;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
            } else if (FormFields.trimmedLength(mobileNumberInput) != 10 || !FormFields.isValidMobile(mobileNumberInput)) {
                valid = Boolean.FALSE;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
            } else {
                if (termsCheckBox.isChecked()) {
                    valid = Boolean.TRUE;
                } else {
                    valid = Boolean.FALSE;
                    AppUtils.showToast(this, getResources().getString(R.string.please_check_terms_and_conditions));
                }
            }

            if (valid) {
                sendOtp();
            }
        }
    }

    public void sendOtp() {
        HashMap<String, String> data = new HashMap<>();
        // The number is trimmed and encrypted before it is sent under "mobile_number".
        data.put("mobile_number", AppUtils.encrypt(mobileNumberInput.getText().toString().trim()));

        EcommerceApiCallback task = new EcommerceApiCallback(this, this, ApiUrls.SEND_OTP_URL,
                data, this, Boolean.TRUE, 3);
        task.execute();
    }

    @Override
    public void onRemitterLoaded(String code, String remitterId, String status, String remitterName, String remitterMobile, String totalLimit, String utilizedLimit, String availableLimit, ArrayList<INSTPayBeneficiary> beneficiaryList, String impsStatus, String neftStatus) {
        // Routes on the returned code. A found remitter with a status other than "1", a pending
        // one, or any unrecognised code leaves the screen unchanged.
        if (code.equals(ResultCodes.REMITTER_FOUND.toString())) {
            if (status.equals("1")) {
                // These extra keys must match the nine that INSTPayBeneficiaries.onCreate
                // requires, or that screen loads nothing.
                Intent intent = new Intent(this, INSTPayBeneficiaries.class);
                intent.putExtra("name", remitterName);
                intent.putExtra("mobile", remitterMobile);
                intent.putExtra("total", totalLimit);
                intent.putExtra("consumed", utilizedLimit);
                intent.putExtra("remaining", availableLimit);
                intent.putExtra("beneficiaryList", beneficiaryList);
                intent.putExtra("imps", impsStatus);
                intent.putExtra("neft", neftStatus);
                intent.putExtra("remitter_id", remitterId);
                intent.putExtra("bank_mt", bankMoneyTransfer);
                intent.putExtra("upi_mt", upiMoneyTransfer);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from the list
                // does not return here.
                finish();
            }
        } else if (code.equals(ResultCodes.REMITTER_PENDING.toString())) {
            // no action for this code
        } else if (code.equals(ResultCodes.REMITTER_NOT_FOUND.toString())) {
            // Both follow-up screens get the trimmed number and request code 1234, so
            // onActivityResult can retry.
            Intent intent = new Intent(this, INSTPayRemitterRegistration.class);
            intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
            startActivityForResult(intent, 1234);
        } else if (code.equals(ResultCodes.REMITTER_VERIFY.toString())) {
            // The verification screen also receives the remitter id from the reply.
            Intent intent = new Intent(this, INSTPayRemitterVerificationCode.class);
            intent.putExtra("RemitterID", remitterId);
            intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
            startActivityForResult(intent, 1234);
        }
    }
}
