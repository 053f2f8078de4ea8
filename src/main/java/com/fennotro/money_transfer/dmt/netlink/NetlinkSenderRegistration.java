/*
 * Input is validated in onRegisterClick, which sends the encrypted mobile number and name to the
 * sender-registration URL. The reply arrives in onResult. On status "1" it starts the OTP screen
 * under request code 1111, carrying the trimmed number, and onActivityResult watches that code.
 * The mobile field can be prefilled from a MobileNumber extra on the launching intent.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DefaultCode2;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.HashMap;


import org.json.JSONObject;

/**
 * Registers a sender by mobile number and name. On success it opens NetlinkVerifyOTP for the OTP
 * sent to that number; once the OTP is verified it returns RESULT_OK to its caller and closes.
 */
public class NetlinkSenderRegistration extends AppCompatActivity implements ResponseListener {

    public TextInputEditText mobileInput, nameInput;
    public Button registerButton;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111){
            // Any result other than RESULT_OK, such as the user backing out of the OTP screen,
            // leaves this screen open so the user can register or retry.
            if (resultCode == RESULT_OK){
                setResult(RESULT_OK, new Intent(NetlinkSenderRegistration.this, NetlinkMobileVerification.class));
                finish();
            }
        }
    }

    public void onRegisterClick(View view){
        Boolean cancel = false;
        // Checks run in order and only the first failure is reported. The mobile number is
        // rejected unless FormFields.trimmedLength gives 10.
        if (FormFields.trimmedTextEquals(mobileInput, "")) {
            int code = DefaultCode2.VALUE;
            AppUtils.showToast(NetlinkSenderRegistration.this, getResources().getString(R.string.please_enter_mobile_number));
            cancel = true;
        } else if (FormFields.trimmedLength(mobileInput) != 10) {
            int code = DefaultCode2.VALUE;
            AppUtils.showToast(NetlinkSenderRegistration.this, getResources().getString(R.string.please_enter_valid_mobile_number));
            cancel = true;
        } else if (FormFields.trimmedTextEquals(nameInput, "")) {
            // A missing name is marked on the field itself and focused, while mobile-number
            // problems are shown as toasts.
            nameInput.setError(getResources().getString(R.string.please_enter_name));
            nameInput.requestFocus();
            cancel = true;
        }

        if (!cancel){
            HashMap<String, String> parameters = new HashMap<>();
            FormFields.putEncryptedText(mobileInput, parameters, "mobile_number");
            // The name is trimmed before it is encrypted, so surrounding spaces are never sent.
            parameters.put("name", AppUtils.encrypt(nameInput.getText().toString().trim()));

            new ApiRequestTask(NetlinkSenderRegistration.this, this, ApiUrls.senderRegistrationUrl, parameters, NetlinkSenderRegistration.this, true).send();
        }
    }

    @Override
    public final void onResult(String result, boolean isSuccess) {
        if (!isSuccess){
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Only the literal status "1" counts as success. Any other status shows the
                // server's message, and a reply without status or message is only logged through
                // the catch below.
                if (status.equals("1")){
                    AppUtils.showToast(NetlinkSenderRegistration.this, message);

                    Intent intent = new Intent(NetlinkSenderRegistration.this, NetlinkVerifyOTP.class);
                    // The OTP screen sends this number back together with the code, so it must
                    // match the number that was just registered.
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    startActivityForResult(intent, 1111);
                } else {
                    AppUtils.showToast(NetlinkSenderRegistration.this, message);
                }
            } catch (Exception e){
                // A parse failure gives the user no feedback and leaves the form unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_sender_registration);

        getSupportActionBar().setTitle(R.string.sender_registration);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileInput = findViewById(R.id.txtMobileNumber);
        nameInput = findViewById(R.id.txtName);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // Prefilling only sets the text. The user must still press register, and the same
        // validation applies.
        if (intent.hasExtra("MobileNumber")){
            mobileInput.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.applyButtonStyle(registerButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
