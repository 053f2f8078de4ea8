/*
 * Handles UTI registration. The form is filled from the signed-in user's profile, and a server
 * status code decides whether to show the register button, an update-profile prompt, a note or the
 * issued PSA id. The profile load, reported through onToggle, and the status request run side by
 * side and may finish in either order. applyStatus therefore stores its arguments, and onToggle
 * replays them once the fields are filled. Registration sends a request and closes the screen on
 * success. Updating the profile opens ProfileNew with code 1234, and a RESULT_OK reply reloads the
 * profile.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.data.FormFields;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.BooleanCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.profile.ProfileNew;

import app.results.ResponseHandler;

import java.util.HashMap;

import listeners.ValidationListener;

import org.json.JSONObject;

public class UTIRegistration extends AppCompatActivity implements BooleanCallback, ValidationListener, ResponseListener {

    public TextInputLayout nameLayout, businessNameLayout, mobileLayout, emailLayout, addressLayout,
            pincodeLayout, aadhaarLayout, panLayout, psaIdLayout;

    public TextInputEditText nameInput, businessNameInput, mobileInput, emailInput, addressInput,
            pincodeInput, aadhaarInput, panInput, psaIdInput;

    public TextView noteView;

    public LinearLayout updateProfileLayout;
    public Button registerButton, updateProfileButton;
    /**
     * Holds the arguments of the last applyStatus call, null until the first one. onToggle uses
     * them to replay the status after the fields change.
     */
    private String lastStatus, lastValue, lastValue1, lastValue2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utiregistration);

        getSupportActionBar().setTitle(R.string.uti_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameLayout = findViewById(R.id.txtIpName);
        nameInput = findViewById(R.id.txtName);
        businessNameLayout = findViewById(R.id.txtIpBusinessName);
        businessNameInput = findViewById(R.id.txtBusinessName);
        mobileLayout = findViewById(R.id.txtIpMobileNumber);
        mobileInput = findViewById(R.id.txtMobileNumber);
        emailLayout = findViewById(R.id.txtIpEmailID);
        emailInput = findViewById(R.id.txtEmailID);
        addressLayout = findViewById(R.id.txtIpAddress);
        addressInput = findViewById(R.id.txtAddress);
        pincodeLayout = findViewById(R.id.txtIpPincode);
        pincodeInput = findViewById(R.id.txtPinCode);
        aadhaarLayout = findViewById(R.id.txtIpAadhaarNumber);
        aadhaarInput = findViewById(R.id.txtAadharNumber);
        panLayout = findViewById(R.id.txtIpPANNumber);
        panInput = findViewById(R.id.txtPANNumber);
        updateProfileLayout = findViewById(R.id.update_profile_layout);
        registerButton = findViewById(R.id.btnRegister);
        updateProfileButton = findViewById(R.id.btnUpdateProfile);
        psaIdLayout = findViewById(R.id.txtIpPSAId);
        psaIdInput = findViewById(R.id.txtPSAId);
        noteView = findViewById(R.id.tvNote);

        ViewUtils.setupButtons(registerButton, updateProfileButton);

        // All status-dependent views start hidden; applyStatus reveals the ones that fit the
        // status.
        updateProfileLayout.setVisibility(View.GONE);
        registerButton.setVisibility(View.GONE);
        psaIdLayout.setVisibility(View.GONE);
        noteView.setVisibility(View.GONE);

        // The profile load and the status request are started one after the other. applyStatus
        // validates fields that only onToggle fills, so onToggle reapplies the last status once
        // the profile is applied.
        ResponseHandler responseHandler = new ResponseHandler(UTIRegistration.this, this, this, true, 3);
        responseHandler.requestData();

        HashMap<String, String> data = new HashMap<>();
        UtiStatusRequest statusRequest = new UtiStatusRequest(this, this, data, this, true);
        statusRequest.send();
    }

    /**
     * Checks every field rather than stopping at the first error. Each field gets an error helper
     * text or a cleared one, and the method returns true only when all fields pass.
     */
    public final Boolean validateForm() {
        Boolean isValid = true;
        if(FormFields.trimmedTextEquals(nameInput, "")) {
            isValid = false;
            nameLayout.setHelperText(getResources().getString(R.string.please_enter_name));
        } else {
            nameLayout.setHelperText("");
        }
        if(FormFields.trimmedTextEquals(businessNameInput, "")) {
            isValid = false;
            businessNameLayout.setHelperText(getResources().getString(R.string.please_enter_business_name));
        } else {
            businessNameLayout.setHelperText("");
        } if(FormFields.trimmedTextEquals(mobileInput, "")) {
            isValid = false;
            mobileLayout.setHelperText(getResources().getString(R.string.please_enter_mobile_number));
        } else if (FormFields.trimmedLength(mobileInput) == 10) {
            mobileLayout.setHelperText("");
        } else {
            isValid = false;
            mobileLayout.setHelperText(getResources().getString(R.string.please_enter_valid_mobile_number));
        }
        if(FormFields.trimmedTextEquals(emailInput, "")) {
            isValid = false;
            emailLayout.setHelperText(getResources().getString(R.string.please_enter_email_id));
        } else if (Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
            emailLayout.setHelperText("");
        } else {
            isValid = false;
            emailLayout.setHelperText(getResources().getString(R.string.please_enter_valid_email_id));
        }
        if(FormFields.trimmedTextEquals(addressInput, "")) {
            isValid = false;
            addressLayout.setHelperText(getResources().getString(R.string.please_enter_address));
        } else {
            addressLayout.setHelperText("");
        }
        if(FormFields.trimmedTextEquals(pincodeInput, "")) {
            isValid = false;
            pincodeLayout.setHelperText(getResources().getString(R.string.please_enter_pincode));
        } else if (FormFields.trimmedLength(pincodeInput) == 6) {
            pincodeLayout.setHelperText("");
        } else {
            isValid = false;
            pincodeLayout.setHelperText(getResources().getString(R.string.please_enter_valid_pincode));
        }
        if(FormFields.trimmedTextEquals(aadhaarInput, "")) {
            isValid = false;
            aadhaarLayout.setHelperText(getResources().getString(R.string.please_enter_aadhar_number));
        } else if (FormFields.trimmedLength(aadhaarInput) == 12) {
            aadhaarLayout.setHelperText("");
        } else {
            isValid = false;
            aadhaarLayout.setHelperText(getResources().getString(R.string.please_enter_valid_aadhar_number));
        }
        if(FormFields.trimmedTextEquals(panInput, "")) {
            isValid = false;
            panLayout.setHelperText(getResources().getString(R.string.please_enter_pan_number));
        } else if (AppUtils.isValidPan(panInput.getText().toString().trim())) {
            panLayout.setHelperText("");
        } else {
            isValid = false;
            panLayout.setHelperText(getResources().getString(R.string.please_enter_valid_pan_number));
        }
        return isValid;
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the profile is reloaded into the fields. onToggle then reapplies the last status,
        // so the buttons are recomputed after a successful update.
        if(requestCode == 1234 && resultCode == RESULT_OK) {
            ResponseHandler responseHandler = new ResponseHandler(this, this, this, true, 3);
            responseHandler.requestData();
        }
    }

    @Override
    public final void onToggle(Boolean isUpdated) {
        if(isUpdated) {
            nameInput.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
            businessNameInput.setText(AppUtils.currentUser.getBusiness_name());
            mobileInput.setText(AppUtils.currentUser.getMobile());
            emailInput.setText(AppUtils.currentUser.getEmail());
            addressInput.setText(AppUtils.currentUser.getAddress() + " " + AppUtils.currentUser.getCity() + " " + AppUtils.currentUser.getTaluka() + " " + AppUtils.currentUser.getDist() + " " + AppUtils.currentUser.getState());
            pincodeInput.setText(AppUtils.currentUser.getPincode());
            aadhaarInput.setText(AppUtils.currentUser.getAdhar_no());
            panInput.setText(AppUtils.currentUser.getPan_no());
            // A replay happens only if a status has already arrived. Otherwise the later
            // applyStatus call validates the fields that are now filled.
            if(lastStatus != null) {
                applyStatus(lastStatus, lastValue, lastValue1, lastValue2);
            }
        }
    }

    @Override
    public final void applyStatus(String status, String value, String value1, String value2) {
        lastStatus = status;
        lastValue = value;
        lastValue1 = value1;
        lastValue2 = value2;
        registerButton.setVisibility(View.GONE);
        updateProfileLayout.setVisibility(View.GONE);
        switch (status) {
            // Statuses "0" and "3" share the same button rule: a valid form shows the register
            // button, and an invalid one shows the update-profile prompt. validateForm also writes
            // its helper messages, so the fields needing updates are marked. Any status other than
            // the four listed changes only the two buttons.
            case "0":
                if(validateForm()) {
                    registerButton.setVisibility(View.VISIBLE);
                } else {
                    updateProfileLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "1": // Request Submitted
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(R.string.uti_registration_request_is_already_submitted);
                break;
            case "2":
                psaIdLayout.setVisibility(View.VISIBLE);
                // For status "2", value holds the text shown in the PSA id field.
                psaIdInput.setText(value);
                break;
            case "3": // Rejected
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(R.string.uti_registration_request_rejected);
                if(validateForm()) {
                    registerButton.setVisibility(View.VISIBLE);
                } else {
                    updateProfileLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Opens the profile editor with the is_uti_view flag. Code 1234 is the one onActivityResult
     * answers by reloading the profile.
     */
    public void onUpdateProfileClick(View view) {
        Intent intent =  new Intent(this, ProfileNew.class);
        intent.putExtra("is_uti_view", true);
        startActivityForResult(intent, 1234);
    }

    public void onRegisterClick(View view) {
        // Validation runs again at tap time, and an invalid form only updates the helper messages.
        if(validateForm()) {
            HashMap<String, String> data = new HashMap<>();
            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.utiRegistration, data, this, true);
            apiRequestTask.send();
        }
    }

    @Override
    public final void onResult(String result, boolean isUpdated) {
        if (!isUpdated) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals(ResultCodes.SUCCESS.toString())) {
                    AppUtils.showToast(this, message);
                    finish();
                } else {
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Closes this screen through the back action before handing up-navigation to the
        // superclass.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
