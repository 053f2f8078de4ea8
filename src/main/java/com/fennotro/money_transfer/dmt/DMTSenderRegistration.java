/*
 * Collects a sender's mobile number and name, validates them, and sends them encrypted to the
 * sender registration endpoint. onCreate can prefill the mobile number from the launching intent.
 * onRegisterClick validates and starts an ApiRequestTask with this activity as its listener, and
 * onResult reads the JSON reply. On success, onResult opens DMTVerificationCode with the returned
 * reference number plus the mobile number and name, then closes this screen.
 */
package com.fennotro.money_transfer.dmt;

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
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class DMTSenderRegistration extends AppCompatActivity implements ResponseListener {
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public TextInputEditText mobileNumberInput, senderNameInput;
    public Button registerButton;

    // onCreate() method is used to perform initial setup when this activity is created.
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_sender_registration);

        getSupportActionBar().setTitle(R.string.sender_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumberInput = findViewById(R.id.txtMobileNumber);
        senderNameInput = findViewById(R.id.txtSenderName);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        if(intent.hasExtra("MobileNumber")) {
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.styleButton(registerButton);
    }

    // onRegisterClick() method is used to handle click on register button.
    public void onRegisterClick(View view) {
        // Checks run in order and stop at the first failure: an empty mobile number or one that
        // isn't 10 characters shows a toast, while an empty name sets an error on its field and
        // focuses it.
        Boolean cancel = false;
        if (FormFields.trimmedTextEquals(mobileNumberInput, "")) {
            AppUtils.showToast(DMTSenderRegistration.this, getResources().getString(R.string.please_enter_mobile_number));
            cancel = true;
        } else if (FormFields.trimmedLength(mobileNumberInput) != 10) {
            AppUtils.showToast(DMTSenderRegistration.this, getResources().getString(R.string.please_enter_valid_mobile_number));
            cancel = true;
        } else if (FormFields.trimmedTextEquals(senderNameInput, "")) {
            senderNameInput.setError(getResources().getString(R.string.please_enter_sender_name));
            senderNameInput.requestFocus();
            cancel = true;
        }
        if (!cancel) {
            HashMap<String, String> params = new HashMap<>();
            // Both values are encrypted with the app's helpers before sending; the name is trimmed
            // first and the mobile number goes under the key "mobile_number".
            FormFields.putEncryptedText(mobileNumberInput, params, "mobile_number");
            params.put("name", AppUtils.encrypt(senderNameInput.getText().toString().trim()));
            // This activity is passed both as the context and as the ResponseListener, so the
            // reply arrives in onResult.
            ApiRequestTask task = new ApiRequestTask(DMTSenderRegistration.this, DMTSenderRegistration.this, ApiUrls.SENDER_REGISTRATION, params, DMTSenderRegistration.this, true);
            task.send();
        }
    }

    // onResult() method is used to handle the API response for sender registration.
    @Override
    public final void onResult(String result, boolean isException) {
        // When isException is true, nothing is shown; for a parsed reply, the server message is
        // toasted whatever the status.
        if(!isException) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                AppUtils.showToast(DMTSenderRegistration.this, message);
                if (status.equals(ResultCodes.SUCCESS.toString())) {
                    // A missing status, message or ref_no throws JSONException, which the catch
                    // below only logs.
                    String ref_no = jsonObject.getString("ref_no");
                    Intent intent = new Intent(DMTSenderRegistration.this, DMTVerificationCode.class);
                    intent.putExtra("ReferenceNumber", ref_no);
                    // The next screen receives the plain trimmed values, not the encrypted ones,
                    // and finish removes this screen so back does not return to it.
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    intent.putExtra("SenderName", senderNameInput.getText().toString().trim());
                    startActivity(intent);
                    finish();
                } else if (status.equals(ResultCodes.FAILURE.toString())) {

                } else if (status.equals(ResultCodes.PENDING.toString())) {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
