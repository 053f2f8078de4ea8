/*
 * Registers a new sender through two server calls that share the state field. onCreate fills in
 * the mobile number when one is given and requests the state list that fills the spinner.
 * onRegisterClick checks the fields and sends them together with the chosen state's code. The
 * server's message is shown whatever the status, and only on registerSuccess does the verification
 * screen replace this one.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.State;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPSenderRegistration extends AppCompatActivity implements ResponseListener {

    public TextInputEditText mobileNumberInput, customerNameInput, addressInput, cityInput, pincodeInput;
    public SmartMaterialSpinner stateSpinner;

    public Button registerButton;

    /**
     * Records which request is pending, and onResult reads it to pick the parser. onCreate sets it
     * to STATE_LOAD_STATES, and it becomes STATE_REGISTER when a valid form is sent.
     */
    public Integer state = 0;
    public final Integer STATE_REGISTER = 1;
    public final Integer STATE_LOAD_STATES = 2;

    /**
     * Only the first failing check is reported. Text fields get an inline error and focus, while
     * mobile number and state problems get a toast and no change of focus.
     */
    public void onRegisterClick(View view) {
        Boolean cancel = false;
        View focusView = null;

        if(FormFields.trimmedTextEquals(mobileNumberInput, "")) {
            cancel = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormFields.trimmedLength(mobileNumberInput) != 10) {
            cancel = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_mobile_number));
        } else if(FormFields.trimmedTextEquals(customerNameInput, "")) {
            cancel = true;
            focusView = customerNameInput;
            customerNameInput.setError(getResources().getString(R.string.please_enter_customer_name));
        } else if(FormFields.trimmedTextEquals(addressInput, "")) {
            cancel = true;
            focusView = addressInput;
            addressInput.setError(getResources().getString(R.string.please_enter_address));
        } else if(FormFields.trimmedTextEquals(cityInput, "")) {
            cancel = true;
            focusView = cityInput;
            cityInput.setError(getResources().getString(R.string.please_enter_city));
        } else if(stateSpinner.getSelectedItem() == null) {
            cancel = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_state));
        } else if(FormFields.trimmedTextEquals(pincodeInput, "")) {
            cancel = true;
            focusView = pincodeInput;
            pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
        } else if(FormFields.trimmedLength(pincodeInput) != 6) {
            cancel = true;
            focusView = pincodeInput;
            pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
        }

        // Focus moves only for errors shown on a field, because toasted errors leave focusView
        // null.
        if(focusView != null) {
            focusView.requestFocus();
        }

        if(!cancel) {
            HashMap<String, String> params = new HashMap<>();
            FormFields.putEncryptedText(mobileNumberInput, params, "mobile_number");
            FormFields.putEncryptedText(customerNameInput, params, "name");
            FormFields.putEncryptedText(addressInput, params, "address");
            FormFields.putEncryptedText(cityInput, params, "city");
            // The cast relies on the spinner holding the State objects set in onResult. The
            // state's code is sent, not its name.
            State selectedState = (State) stateSpinner.getSelectedItem();
            params.put("state", AppUtils.encrypt(selectedState.code));
            FormFields.putEncryptedText(pincodeInput, params, "pincode");

            // Set before sending so that the reply is parsed as a registration result.
            state = STATE_REGISTER;

            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.GP_SENDER_REGISTRATION, params, this, true);
            task.send();
        }
    }

    /**
     * Replies flagged as errors are ignored, and parse failures are printed and leave the screen
     * unchanged.
     */
    @Override
    public final void onResult(String result, boolean error) {
        if(!error) {
            if(state.compareTo(STATE_REGISTER) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);

                    // Only success leaves this screen. A failed status keeps the form open after
                    // the toast so it can be corrected.
                    if(status.equals(ResultCodes.registerSuccess.toString())) {
                        startActivity(new Intent(this, GPMobileVerification.class));
                        finish();
                    } else if(status.equals(ResultCodes.registerFailed.toString())) {
                        // Do nothing
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(state.compareTo(STATE_LOAD_STATES) == 0) {
                ArrayList<State> states = new ArrayList<>();
                try {
                    // Expects an array of objects with state_code and state_name. If one is
                    // malformed, the states parsed before it are still used.
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String stateName = jsonObject.getString("state_name");
                        String stateCode = jsonObject.getString("state_code");

                        State obj = new State(stateCode, stateName);
                        states.add(obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs even after a parse error, so the spinner may get an empty or partial
                // list.
                stateSpinner.setItem(states);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_sender_registration);

        getSupportActionBar().setTitle(R.string.customer_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mobileNumberInput = (TextInputEditText) findViewById(R.id.txtMobileNumber);
        customerNameInput = (TextInputEditText) findViewById(R.id.txtCustomerName);
        addressInput = (TextInputEditText) findViewById(R.id.txtAddress);
        cityInput = (TextInputEditText) findViewById(R.id.txtCity);
        stateSpinner = (SmartMaterialSpinner) findViewById(R.id.spState);
        pincodeInput = (TextInputEditText) findViewById(R.id.txtPincode);
        registerButton = (Button) findViewById(R.id.btnRegister);

        Intent intent = getIntent();
        // A prefilled number goes through the same checks as a typed one.
        if(intent.hasExtra("MobileNumber")) {
            mobileNumberInput.setText(intent.getStringExtra("MobileNumber"));
        }

        // Set before the request so that onResult treats its reply as the state list.
        state = STATE_LOAD_STATES;
        HashMap<String, String> params = new HashMap<>();

        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.STATE_LIST, params, this, true);
        task.send();

        ViewUtils.applyButtonStyle(registerButton);
    }

    /**
     * The Up arrow behaves like Back.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
