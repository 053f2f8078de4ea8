/*
 * Asks for the remitter's mobile number through an in-app keyboard and routes by the customer
 * status the server returns. Submitting from the keyboard calls onResult(Boolean), which validates
 * the number and calls checkMobile to post it encrypted. The reply in onResult(String, boolean)
 * opens EkoRecipients with the remitter's limits and finishes, or starts EkoCustomerRegistration
 * or EkoVerifyOTP, each under request code 1234. When either child returns RESULT_OK,
 * onActivityResult calls checkMobile again so the updated status is fetched.
 */
package com.fennotro.money_transfer.dmt.eko;

import com.fennotro.TouchConsumer;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.views.InAppKeyboard;

import java.util.HashMap;

import org.json.JSONObject;

public class EkoMobileVerification extends AppCompatActivity implements ResultCallback, ResponseListener {

    public TextInputEditText mobileInput;
    public InAppKeyboard keyboard;

    /**
     * Registered as the keyboard's submit listener in onCreate; needs exactly 10 trimmed
     * characters passing isValidMobile before checkMobile runs.
     */
    @Override
    public void onResult(Boolean isSubmit) {
        Boolean valid = true;

        if (FormFields.trimmedTextEquals(mobileInput, "")) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormFields.trimmedLength(mobileInput) != 10 || !FormFields.isValidMobile(mobileInput)) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        }

        if (valid) {
            checkMobile();
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Status "2" is a known customer; the mobile, limit and name strings are forwarded
                // unchanged to EkoRecipients.
                if (status.equals("2")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String mobileNumber = data.getString("mobile");
                    String usedLimit = data.getString("used_limit");
                    String totalLimit = data.getString("total_limit");
                    String availableLimit = data.getString("available_limit");
                    String name = data.getString("name");

                    Intent intent = new Intent(this, EkoRecipients.class);
                    intent.putExtra("mobile", mobileNumber);
                    intent.putExtra("used_limit", usedLimit);
                    intent.putExtra("total_limit", totalLimit);
                    intent.putExtra("available_limit", availableLimit);
                    intent.putExtra("name", name);
                    startActivity(intent);
                    // Finishing removes this screen, so Back from the recipients screen does not
                    // return here.
                    finish();
                } else if (status.equals("1")) {
                    AppUtils.showToast(this, message);

                    Intent intent = new Intent(this, EkoCustomerRegistration.class);
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    startActivityForResult(intent, 1234);
                } else if (status.equals("3")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String otpRefID = data.getString("otp_ref_id");

                    AppUtils.showToast(this, message);

                    Intent intent = new Intent(this, EkoVerifyOTP.class);
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    intent.putExtra("isMobileVerification", true);
                    intent.putExtra("otp_ref_id", otpRefID);
                    startActivityForResult(intent, 1234);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void checkMobile() {
        HashMap<String, String> postData = new HashMap<>();
        // Always reads the current field text, so a recheck after a child returns uses whatever is
        // still typed.
        postData.put("mobile_number", AppUtils.encrypt(mobileInput.getText().toString().trim()));

        new ApiRequestTask(this, this, ApiUrls.EKO_CHECK_CUSTOMER, postData, this, true).send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both children share code 1234, and RESULT_OK from either is handled the same way, by
        // querying the status again.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                checkMobile();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // Input comes from the in-app keyboard, not the system one
        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);
        mobileInput.setOnTouchListener(new TouchConsumer());
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit and pulls focus back to the field whenever the FormFields.isValidMobile check
                // fails.
                if (!FormFields.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        // The field's own InputConnection is handed to the in-app keyboard, so its key presses
        // edit this field.
        InputConnection inputConnection = mobileInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(inputConnection);
        keyboard.setSubmitListener(this);
    }
}
