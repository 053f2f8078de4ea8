/*
 * Checks a remitter's mobile number before money transfer and sends the user on by the server's
 * answer. The user types on an in-app keyboard bound to the number field, and submitting runs
 * onResult(Boolean), which validates the form and calls sendOtp. The server reply comes back to
 * onResult(String, boolean). A known remitter opens the beneficiary list and closes this screen.
 * An unknown one opens registration, and a successful registration triggers the same lookup again.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import com.fennotro.TouchConsumer;
import android.app.Activity;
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
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.AppConstants;
import com.fennotro.WebViewActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;

public class TeldevikMobileVerification extends AppCompatActivity implements ResultCallback, ResponseListener {

    public TextInputEditText etMobileNumber;
    public InAppKeyboard keyboard;
    public CheckBox cbTerms;

    /**
     * Runs when the keyboard submits and only if status is true. The checks run in order and stop
     * at the first failure, so only one toast shows: the field is empty, the trimmed number is not
     * exactly 10 characters or fails isValidMobile, or the terms box is unchecked.
     */
    @Override
    public void onResult(Boolean status) {
        if (status) {
            Boolean isValid = true;
            if (FormFields.trimmedTextEquals(etMobileNumber, "")) {
                isValid = false;
                AppUtils.showToast(TeldevikMobileVerification.this, getResources().getString(R.string.please_enter_mobile_number));
            } else if (FormFields.trimmedLength(etMobileNumber) != 10 || !FormFields.isValidMobile(etMobileNumber)) {
                isValid = false;
                AppUtils.showToast(TeldevikMobileVerification.this, getResources().getString(R.string.please_enter_valid_mobile_number));
            } else if (!cbTerms.isChecked()) {
                isValid = false;
                AppUtils.showToast(TeldevikMobileVerification.this, getResources().getString(R.string.please_check_terms_and_conditions));
            }

            if (isValid) {
                sendOtp();
            }
        }
    }

    /**
     * The reply is parsed only when status is false; a true status is ignored here. A missing key
     * or malformed JSON is caught and printed, so the screen stays as it is, although for status
     * "1" the toast may already have shown.
     */
    @Override
    public void onResult(String result, boolean status) {
        if (!status) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String responseStatus = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if (responseStatus.equals("1")) { // User already registered
                    AppUtils.showToast(TeldevikMobileVerification.this, message);
                    // The remitter details sit two levels deep, under data.data, so both unwraps
                    // are needed before the fields can be read.
                    jsonObject = jsonObject.getJSONObject("data");
                    jsonObject = jsonObject.getJSONObject("data");

                    String firstName = jsonObject.getString("fname");
                    String lastName = jsonObject.getString("lname");
                    String mobileNumber = jsonObject.getString("mobile");
                    String limit = jsonObject.getString("bank1_limit");

                    Intent intent = new Intent(TeldevikMobileVerification.this, TeldevikBeneficiaries.class);
                    intent.putExtra("fname", firstName);
                    intent.putExtra("lname", lastName);
                    intent.putExtra("mobile", mobileNumber);
                    intent.putExtra("limit", limit);
                    startActivity(intent);
                    finish();
                } else if (responseStatus.equals("3")) { // User not registered.
                    AppUtils.showToast(TeldevikMobileVerification.this, message);
                    Intent intent = new Intent(TeldevikMobileVerification.this, TeldevikRemitterRegistration.class);
                    intent.putExtra("stateresp", jsonObject.getJSONObject("data").getString("stateresp"));
                    intent.putExtra("mobile", etMobileNumber.getText().toString().trim());
                    // Request code 1234 must match the check in onActivityResult. The trimmed
                    // typed number is passed so the registration form starts with it.
                    startActivityForResult(intent, 1234);
                } else {
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the trimmed, encrypted number to the remitter-check URL, with this activity as
     * listener, so the reply arrives in onResult(String, boolean).
     */
    public void sendOtp() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encrypt(etMobileNumber.getText().toString().trim()));

        new ApiRequestTask(this, this, ApiUrls.teldevikRemitterCheckUrl, params, this, true).send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful registration the lookup is repeated, so a new remitter now gets
        // status "1" and goes on to the beneficiary list.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            sendOtp();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_mobile_verification);

        etMobileNumber = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        etMobileNumber.setRawInputType(InputType.TYPE_CLASS_TEXT);
        etMobileNumber.setTextIsSelectable(true);
        cbTerms = findViewById(R.id.cbTerms);

        etMobileNumber.setOnTouchListener(new TouchConsumer());

        // Sets an error after every edit while the text fails isValidMobile, so partial input is
        // flagged at once and focus stays on the field.
        etMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!FormFields.isValidMobile(etMobileNumber)) {
                    etMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    etMobileNumber.requestFocus();
                }
            }
        });

        // Hands the field's input connection to the in-app keyboard so its keys edit this field.
        // Registering the activity as submit listener ties the keyboard's submit to
        // onResult(Boolean).
        InputConnection inputConnection = etMobileNumber.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);

        // The linked phrase is chosen by the app language code: "hi" and "mr" get their own
        // wording, and any other code gets English. Tapping it opens WebViewActivity on the terms
        // URL.
        String termsAndConditions = "Terms and Conditions";
        if (AppUtils.getLanguageCode(TeldevikMobileVerification.this).equals("hi")) {
            termsAndConditions = "नियम और शर्तों";
        } else if (AppUtils.getLanguageCode(this).equals("mr")) {
            termsAndConditions = "अटी व शर्तींशी";
        }
        AppUtils.setClickableLinks(cbTerms, new Pair[]{new Pair<>(termsAndConditions, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeldevikMobileVerification.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.termsAndConditionsUrl);
                startActivity(intent);
            }
        })});
    }
}
