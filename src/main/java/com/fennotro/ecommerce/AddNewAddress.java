/*
 * Lets the user enter a delivery address and sends it to the server, either as a new address or as
 * an update to one passed in. onCreate switches to edit mode only when the launching intent
 * carries both an "address" and an "isEdit" extra, and then fills every field from that Address.
 * The save button validates the fields in a fixed order, and the first failing field gets an error
 * and the focus. Only a fully valid form is encrypted field by field and posted through
 * ApiRequestTask. The server's reply comes back to onResult, which picks its toast text by the
 * isEdit flag and, on success, returns RESULT_OK to the caller and finishes.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.ecommerce.data.Address;

import java.util.HashMap;

public class AddNewAddress extends AppCompatActivity implements ResponseListener {

    public EditText nameInput, mobileInput, addressInput, pincodeInput, talukaInput, districtInput, stateInput;
    public TextView saveAddressLabel;
    public RoundRectView saveView;

    /**
     * Set from the "isEdit" extra; it decides both the request URL and which toast texts onResult
     * uses, and stays false when the activity is opened without the extras.
     */
    public Boolean isEdit = false;
    /**
     * Only assigned in edit mode; its address ID goes into the update request, so it must be
     * non-null whenever isEdit is true.
     */
    public Address address;

    /**
     * Compares the result string with the SUCCESS and FAILURE codes; any other string shows no
     * toast and leaves the screen open.
     */
    @Override
    public final void onResult(String result, boolean isSuccess) {
        if (!isSuccess) {
            if (!isEdit) {
                if (result.equals(ResultCodes.SUCCESS.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.address_saved_successfully));

                    // Redirecting the activity
                    Intent intent = new Intent(this, DeliveryAddressList.class);
                    // The intent is only the result data handed back to the activity that started
                    // this one for a result; DeliveryAddressList is not launched here.
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (result.equals(ResultCodes.FAILURE.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.address_saved_failed));
                }
            } else {
                if (result.equals(ResultCodes.SUCCESS.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.address_updated_successfully));

                    // Redirecting the activity
                    Intent intent = new Intent(this, DeliveryAddressList.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (result.equals(ResultCodes.FAILURE.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.failed_to_update_address));
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_address);

        getSupportActionBar().setTitle(R.string.add_new_address);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameInput = (EditText) findViewById(R.id.txtName);
        mobileInput = (EditText) findViewById(R.id.txtMobileNumber);
        saveView = findViewById(R.id.saveView);
        addressInput = (EditText) findViewById(R.id.txtAddress);
        stateInput = (EditText) findViewById(R.id.txtState);
        districtInput = (EditText) findViewById(R.id.txtDistrict);
        pincodeInput = (EditText) findViewById(R.id.txtPincode);
        talukaInput = (EditText) findViewById(R.id.txtTaluka);
        saveAddressLabel = (TextView) findViewById(R.id.saveAddress);

        Intent intent = getIntent();
        // Both extras are required; with only one of them present the screen stays in add mode
        // with empty fields.
        if (intent.hasExtra("address") && intent.hasExtra("isEdit")) {
            address = (Address) intent.getSerializableExtra("address");
            isEdit = intent.getBooleanExtra("isEdit", false);

            getSupportActionBar().setTitle(R.string.update_address);
            saveAddressLabel.setText(R.string.update_address);

            nameInput.setText(address.getName());
            mobileInput.setText(address.getMobileNumber());
            addressInput.setText(address.getAddress());
            pincodeInput.setText(address.getPincode());
            // The taluka field is backed by the Address city value and is posted under the "city"
            // key.
            talukaInput.setText(address.getCity());
            districtInput.setText(address.getDistrict());
            stateInput.setText(address.getState());
        }

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Check the fields in order; the first invalid one gets the focus
                Boolean isValid;
                View focusView;
                // Checks run top to bottom and stop at the first problem, so each tap shows one
                // error at most; for example, an empty name with a 9-digit mobile reports only the
                // name.
                if (FormFields.trimmedTextEquals(nameInput, "")) {
                    isValid = false;
                    nameInput.setError(getResources().getString(R.string.please_enter_name));
                    focusView = nameInput;
                } else if (FormFields.trimmedTextEquals(mobileInput, "")) {
                    isValid = false;
                    mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                    focusView = mobileInput;
                } else if (FormFields.trimmedTextEquals(mobileInput, "") || FormFields.trimmedLength(mobileInput) == 10) {
                    if (FormFields.trimmedTextEquals(addressInput, "")) {
                        isValid = false;
                        addressInput.setError(getResources().getString(R.string.please_enter_address));
                        focusView = addressInput;
                    } else if (FormFields.trimmedTextEquals(pincodeInput, "")) {
                        isValid = false;
                        pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
                        focusView = pincodeInput;
                    } else if (FormFields.trimmedTextEquals(pincodeInput, "") || FormFields.trimmedLength(pincodeInput) == 6) {
                        if (FormFields.trimmedTextEquals(talukaInput, "")) {
                            isValid = false;
                            talukaInput.setError(getResources().getString(R.string.please_enter_taluka_or_city));
                            focusView = talukaInput;
                        } else if (FormFields.trimmedTextEquals(districtInput, "")) {
                            isValid = false;
                            districtInput.setError(getResources().getString(R.string.please_enter_district));
                            focusView = districtInput;
                        } else if (FormFields.trimmedTextEquals(stateInput, "")) {
                            isValid = false;
                            stateInput.setError(getResources().getString(R.string.please_enter_state));
                            focusView = stateInput;
                        } else {
                            isValid = true;
                            focusView = null;
                        }
                    } else {
                        isValid = false;
                        pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
                        focusView = pincodeInput;
                    }
                } else {
                    isValid = false;
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    focusView = mobileInput;
                }

                // Every invalid branch above sets focusView, so it is null only when isValid is
                // true.
                if (!isValid) {
                    focusView.requestFocus();
                } else {
                    HashMap<String, String> postData = new HashMap<>();
                    String url;

                    // Editing adds the encrypted, trimmed address ID and targets UPDATE_ADDRESS,
                    // while adding omits the ID and targets ADD_ADDRESS; both send the same field
                    // keys below.
                    if (isEdit) {
                        postData.put("address_id", AppUtils.encrypt(address.getAddressId().trim()));
                        url = ApiUrls.UPDATE_ADDRESS;
                    } else {
                        url = ApiUrls.ADD_ADDRESS;
                    }

                    FormFields.putEncryptedText(nameInput, postData, "name");
                    FormFields.putEncryptedText(mobileInput, postData, "mobile_number");
                    FormFields.putEncryptedText(addressInput, postData, "address");
                    FormFields.putEncryptedText(pincodeInput, postData, "pincode");
                    FormFields.putEncryptedText(talukaInput, postData, "city");
                    FormFields.putEncryptedText(districtInput, postData, "district");
                    // State is trimmed and encrypted inline here rather than through FormFields,
                    // under the "state" key.
                    postData.put("state", AppUtils.encrypt(stateInput.getText().toString().trim()));

                    // This activity is passed as the listener, so the server reply arrives in
                    // onResult.
                    new ApiRequestTask(getApplicationContext(), AddNewAddress.this, url, postData, AddNewAddress.this, false).send();
                }

            }
        });
    }

    // Back press action defined
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
