/*
 * Registers a new money-transfer remitter and hands the outcome back to the screen that opened it.
 * onRegisterClick checks the mobile number, names and pincode, then posts them to the registration
 * endpoint, and the reply arrives in onResult. When the server reports the remitter as unverified,
 * the verification-code screen is opened with request code 1234. A RESULT_OK coming back through
 * onActivityResult finishes this screen with RESULT_OK. An already verified remitter makes this
 * screen finish with RESULT_OK at once.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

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
import com.fennotro.data.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class INSTPayRemitterRegistration extends AppCompatActivity implements ResponseListener {

    /**
     * Bound in onCreate, so they are null until the layout is set and must not be read before
     * that.
     */
    public TextInputEditText mobileNumberInput, firstNameInput, lastNameInput, pincodeInput;
    public Button registerButton;

    public void onRegisterClick(View view) {

        // Checks run in order and stop at the first failure, so at most one message appears per
        // click. Mobile problems appear as toasts, while the other fields get an inline error and
        // take focus.
        Boolean isValidate = true;
        if (FormFields.trimmedTextEquals(mobileNumberInput, "")) {
            isValidate = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormFields.trimmedLength(mobileNumberInput) != 10) {
            isValidate = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if (FormFields.trimmedTextEquals(firstNameInput, "")) {
            isValidate = false;
            firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            firstNameInput.requestFocus();
        } else if (FormFields.trimmedTextEquals(lastNameInput, "")) {
            isValidate = false;
            lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            lastNameInput.requestFocus();
        } else if (FormFields.trimmedTextEquals(pincodeInput, "")) {
            isValidate = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
            pincodeInput.requestFocus();
        } else if (FormFields.trimmedLength(pincodeInput) != 6) {
            isValidate = false;
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
            pincodeInput.requestFocus();
        }

        if (isValidate) {
            HashMap<String, String> postData = new HashMap<>();
            // Each value is trimmed field text passed through AppUtils.encrypt, stored under the
            // key the registration endpoint reads.
            FormFields.putEncryptedText(mobileNumberInput, postData, "mobile_number");
            FormFields.putEncryptedText(firstNameInput, postData, "name");
            FormFields.putEncryptedText(lastNameInput, postData, "surname");
            // The pincode goes through the same trim and AppUtils.encrypt directly rather than
            // through FormFields.
            postData.put("pincode", AppUtils.encrypt(pincodeInput.getText().toString().trim()));

            // This activity is the ResponseListener, so the reply is handled by onResult below.
            ApiRequestTask registerRemitter = new ApiRequestTask(INSTPayRemitterRegistration.this, INSTPayRemitterRegistration.this, ApiUrls.INSTPAY_REMITTER_REGISTRATION, postData, this, true);
            registerRemitter.send();
        }
    }

    @Override
    public final void onResult(String result, boolean flag) {
        // Only a false flag is parsed; with a true flag the result is ignored and the screen stays
        // as it is.
        if (!flag) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing "status" or "message" key throws JSONException, which is only printed,
                // so the user sees nothing.
                String Status = jsonObject.getString("status");
                String Message = jsonObject.getString("message");
                // The server message is shown whatever the status, so failures are reported by
                // this toast alone.
                AppUtils.showToast(INSTPayRemitterRegistration.this, Message);
                if (Status.equals("1")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject remitter = data.getJSONObject("remitter");
                    String RemitterID = remitter.getString("id");
                    String IsVerified = remitter.getString("is_verified");

                    // "0" opens the code screen with the id, the trimmed mobile number and
                    // isRegistration true. Any value other than "0" or "1" leaves this screen open
                    // after the toast.
                    if (IsVerified.equals("0")) {
                        Intent intent = new Intent(this, INSTPayRemitterVerificationCode.class);
                        intent.putExtra("RemitterID", RemitterID);
                        intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                        intent.putExtra("isRegistration", true);
                        // Request code 1234 must match the check in onActivityResult, or a
                        // successful verification would not close this screen.
                        startActivityForResult(intent, 1234);
                    } else if (IsVerified.equals("1")) {
                        // The intent only carries RESULT_OK back to the caller; it does not start
                        // the named screen.
                        setResult(RESULT_OK, new Intent(INSTPayRemitterRegistration.this, INSTPayMobileVerification.class));
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions are needed, so a cancelled verification leaves this screen open for
        // another attempt.
        if(requestCode == 1234 && resultCode == RESULT_OK){
            setResult(RESULT_OK, new Intent(INSTPayRemitterRegistration.this, INSTPayMobileVerification.class));
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_remitter_registration);

        getSupportActionBar().setTitle(R.string.remitter_registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileNumberInput = (TextInputEditText) findViewById(R.id.txtMobileNumber);
        firstNameInput = (TextInputEditText) findViewById(R.id.txtFirstName);
        lastNameInput = (TextInputEditText) findViewById(R.id.txtLastName);
        pincodeInput = (TextInputEditText) findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // Prefills the number the caller already has, so the user does not have to type it again.
        if(intent.hasExtra("MobileNumber")) {
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));
        }

        ViewUtils.prepareButtons(registerButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow acts like back, which finishes with whatever result has been set,
        // RESULT_CANCELED if none.
        this.onBackPressed();
        return super.onSupportNavigateUp();
    }
}
