/*
 * Takes a ten-digit mobile number typed on an in-app keyboard and asks the server whether that
 * sender exists. A keyboard submit reaches onResult(Boolean), which validates and calls
 * loadMobileVerification; the reply arrives in onResult(String, boolean). Status "1" opens
 * NetlinkBeneficiaries with the sender's details and closes this screen, status "2" opens
 * NetlinkSenderRegistration and retries verification when registration returns RESULT_OK, and any
 * other status shows the message.
 */
package com.fennotro.money_transfer.dmt.netlink;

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

public class NetlinkMobileVerification extends AppCompatActivity implements ResultCallback, ResponseListener {

    public TextInputEditText mobileInput;
    public InAppKeyboard keyboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_mobile_verification);

        mobileInput = findViewById(R.id.txtMobileNumber);
        keyboard = findViewById(R.id.keyboard);

        // Typing goes through InAppKeyboard, which writes into the InputConnection taken from this
        // field at the end of onCreate.
        mobileInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mobileInput.setTextIsSelectable(true);
        mobileInput.setOnTouchListener(new TouchConsumer());

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so a partly typed number shows the error until
                // FormFields.isValidMobile accepts it.
                if (!FormFields.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        InputConnection ic = mobileInput.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        // The keyboard's submit key calls onResult(Boolean) below; its leftToRight argument is not
        // used.
        keyboard.setSubmitListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1234 matches the registration launch below; after a successful registration the same
        // number is verified again so the user continues to the beneficiary list.
        if(requestCode == 1234 && resultCode == RESULT_OK) {
            loadMobileVerification();
        }
    }

    @Override
    public void onResult(Boolean leftToRight) {
        Boolean isValid;

        // Empty input gets its own message; otherwise the number must be exactly ten characters
        // and pass isValidMobile, so "98765" shows the invalid-number toast and sends nothing.
        if(FormFields.trimmedTextEquals(mobileInput, "")) {
            isValid = false;
            AppUtils.showToast(NetlinkMobileVerification.this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormFields.trimmedLength(mobileInput) == 10 && FormFields.isValidMobile(mobileInput)) {
            isValid = true;
        } else {
            isValid = false;
            AppUtils.showToast(NetlinkMobileVerification.this, getResources().getString(R.string.please_enter_valid_mobile_number));
        }

        if(isValid) {
            loadMobileVerification();
        }
    }

    public void loadMobileVerification() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encrypt(mobileInput.getText().toString().trim()));
        ApiRequestTask executeTask = new ApiRequestTask(NetlinkMobileVerification.this, this, ApiUrls.NETLINK_MOBILE_VERIFICATION, params, this, Boolean.TRUE);
        executeTask.send();
    }

    @Override
    public void onResult(String result, boolean isNetworkError) {
        if (!isNetworkError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if(status.equals("1")) {

                    // Missing keys throw and are caught, so nothing opens.
                    String name = jsonObject.getString("name");
                    String mobile = jsonObject.getString("mobile");
                    String senderId = jsonObject.getString("senderID");
                    String remainingLimit = jsonObject.getString("remainingLimit");
                    String consumed = jsonObject.getString("consumed");

                    Intent intent = new Intent(NetlinkMobileVerification.this, NetlinkBeneficiaries.class);

                    // These five keys must match what NetlinkBeneficiaries checks, or that screen
                    // skips loading its list.
                    intent.putExtra("name", name);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("sender_id", senderId);
                    intent.putExtra("remaining_limit", remainingLimit);
                    intent.putExtra("consumed", consumed);

                    startActivity(intent);
                    // Closes verification so going back from the beneficiary list does not return
                    // here.
                    finish();
                } else if(status.equals("2")) {
                    AppUtils.showToast(NetlinkMobileVerification.this, message);
                    Intent intent = new Intent(NetlinkMobileVerification.this, NetlinkSenderRegistration.class);
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    // Sends the trimmed number so registration starts prefilled, and waits for the
                    // result under code 1234.
                    startActivityForResult(intent, 1234);
                } else {
                    AppUtils.showToast(NetlinkMobileVerification.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
