/*
 * Collects a new member's details on one form and posts them, encrypted, to the registration
 * endpoint. Three requests share the single onResult callback. Picking an account type fetches
 * that type's package list. A six-character pincode fetches district and state. The register
 * button submits the form. requestType records the request started most recently, and onResult
 * reads each reply by that tag. The parsed packages list backs the package picker dialog, and
 * packageIdText holds the chosen id, with "0" meaning none chosen. Mobile and email arrive filled
 * and locked when the launching intent carries them.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ResponseListener, so every ApiRequestTask started here reports back through
 * onResult on this activity.
 */
public class MemberRegistrationNew extends AppCompatActivity implements ResponseListener {

    /**
     * packageIdText doubles as storage for the selected package id; it is reset to "0" on each
     * account type pick, and onRegisterClick treats "0" as no package chosen.
     */
    public TextView packageIdText, countryText;
    public AutoCompleteTextView accountTypeInput;
    public TextInputEditText selectPackageInput, businessNameInput, firstNameInput, lastNameInput, mobileInput, emailInput, addressInput, pincodeInput, districtInput, stateField;
    public TextInputLayout mobileLayout, emailLayout;
    public Button registerButton;

    /**
     * Tag of the latest request; onResult compares it with the constants below, and the initial 0
     * matches none of them, so a reply before any request is set falls through every branch.
     */
    public Integer requestType = 0;
    public final Integer REGISTER_REQUEST = 1;
    public final Integer PINCODE_REQUEST = 3;
    public final Integer PACKAGE_REQUEST = 2;

    /**
     * Replaced wholesale by each package-list reply; the picker dialog builds its adapter from
     * whatever list is current when it opens, so it stays empty until an account type has been
     * chosen and answered.
     */
    public ArrayList<PackageItem> packages = new ArrayList<>();

    /**
     * Pairs a package id with its display name; toString returns the name so an ArrayAdapter lists
     * names while the click handler reads the id.
     */
    public final class PackageItem {
        public final String packageId;
        public final String packageName;

        public PackageItem(String packageId, String packageName) {
            this.packageId = packageId;
            this.packageName = packageName;
        }

        @NonNull
        @Override
        public String toString() {
            return packageName;
        }
    }

    /**
     * The toolbar up arrow behaves like the back button, leaving the form without submitting.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_registration_new);
        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        packageIdText = findViewById(R.id.tvPackageID);

        accountTypeInput = findViewById(R.id.txtAccountType);
        selectPackageInput = findViewById(R.id.txtSelectPackage);
        businessNameInput = findViewById(R.id.txtBusinessName);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        mobileLayout = findViewById(R.id.txtIpMobileNumber);
        mobileInput = findViewById(R.id.txtMobileNumber);
        emailLayout = findViewById(R.id.txtIpEmail);
        emailInput = findViewById(R.id.txtEmailID);
        addressInput = findViewById(R.id.txtAddress);
        pincodeInput = findViewById(R.id.txtPincode);
        districtInput = findViewById(R.id.txtDistrict);
        stateField = findViewById(R.id.txtState);
        countryText = findViewById(R.id.tvCountry);
        registerButton = findViewById(R.id.btnRegister);

        // Customer and retailer are always offered; distributor is added only when the current
        // user's id starts with "MD".
        ArrayList<String> accountTypes = new ArrayList<>();
        accountTypes.add(getResources().getString(R.string.customer));
        accountTypes.add(getResources().getString(R.string.retailer));
        if (AppUtils.currentUser.getId().startsWith("MD")) {
            accountTypes.add(getResources().getString(R.string.distributor));
        }

        ArrayAdapter<String> accountTypesAdapter = new ArrayAdapter<>(MemberRegistrationNew.this, R.layout.list_item, R.id.txt, accountTypes);
        accountTypeInput.setAdapter(accountTypesAdapter);
        // Opening the dropdown on tap lets the field work as a fixed picker instead of waiting for
        // typed input.
        accountTypeInput.setOnClickListener(view -> accountTypeInput.showDropDown());
        accountTypeInput.setOnItemClickListener((parent, view, position, id) -> {
            if (FormFields.trimmedTextEquals(accountTypeInput, "")) {
                AppUtils.showToast(MemberRegistrationNew.this, getResources().getString(R.string.please_select_account_type));
            } else {
                requestType = PACKAGE_REQUEST;
                HashMap<String, String> request = new HashMap<>();
                // Label to code: customer gives "6", retailer "5", distributor "4"; an unmatched
                // label leaves the empty string, which is still encrypted and sent.
                String accountTypeCode = "";
                String accountType = FormFields.trimmedText(accountTypeInput);
                if (accountType.equals(getResources().getString(R.string.customer))) {
                    accountTypeCode = String.valueOf(6);
                } else if (accountType.equals(getResources().getString(R.string.retailer))) {
                    accountTypeCode = String.valueOf(5);
                } else if (accountType.equals(getResources().getString(R.string.distributor))) {
                    accountTypeCode = String.valueOf(4);
                }
                request.put("type", AppUtils.encrypt(accountTypeCode));
                new ApiRequestTask(MemberRegistrationNew.this, MemberRegistrationNew.this, ApiUrls.packageListUrl, request, MemberRegistrationNew.this, true).send();
            }
            // Runs after every pick, so any earlier package choice is cleared because it came from
            // the previous type's list; "0" is what the register check treats as unselected.
            packageIdText.setText("0");
            selectPackageInput.setText("");
        });

        Intent intent = getIntent();
        // A mobile number passed in is shown and locked; email is locked only when it is passed as
        // well, otherwise it stays editable.
        if (intent.hasExtra("MobileNumber")) {
            mobileInput.setText(intent.getStringExtra("MobileNumber"));
            mobileInput.setEnabled(false);

            if (intent.hasExtra("EmailID")) {
                emailInput.setText(intent.getStringExtra("EmailID"));
                emailInput.setEnabled(false);
            } else {
                // Editable fields get a white box and drop any compound drawables set in the
                // layout, so they look different from the locked, pre-filled ones.
                emailLayout.setBoxBackgroundColor(Color.WHITE);
                emailInput.setCompoundDrawables(null, null, null, null);
            }
        } else {
            mobileLayout.setBoxBackgroundColor(Color.WHITE);
            mobileInput.setCompoundDrawables(null, null, null, null);
            emailLayout.setBoxBackgroundColor(Color.WHITE);
            emailInput.setCompoundDrawables(null, null, null, null);
        }

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit but sends only at exactly six trimmed characters; typing the
                // sixth digit sends one lookup, while deleting back to five sends nothing. The
                // reply fills district and state in onResult.
                if (FormFields.trimmedLength(pincodeInput) == 6) {
                    HashMap<String, String> request = new HashMap<>();
                    FormFields.putEncryptedText(pincodeInput, request, "pincode");

                    requestType = PINCODE_REQUEST;
                    new ApiRequestTask(MemberRegistrationNew.this, MemberRegistrationNew.this, ApiUrls.pincodeUrl, request, MemberRegistrationNew.this, true).send();
                }
            }
        });

        selectPackageInput.setOnClickListener(v -> {
            AlertDialog.Builder packageDialog = new AlertDialog.Builder(MemberRegistrationNew.this);
            packageDialog.setTitle(R.string.select_package);

            final ListView packageList = new ListView(MemberRegistrationNew.this);
            // The adapter wraps the current packages list at the moment of the tap, so the dialog
            // shows the result of the last package reply.
            ArrayAdapter<PackageItem> adapter = new ArrayAdapter<>(MemberRegistrationNew.this, android.R.layout.simple_list_item_1, packages);
            packageList.setAdapter(adapter);

            packageDialog.setView(packageList);

            AlertDialog dialog = packageDialog.create();
            // Any exception while showing the dialog is logged, and the picker simply does not
            // appear.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A click copies the id into packageIdText and the name into the visible field; dialog
            // comes from the enclosing lambda, so the choice also closes it.
            packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PackageItem item = (PackageItem) packageList.getAdapter().getItem(position);
                    packageIdText.setText(item.packageId);
                    selectPackageInput.setText(item.packageName);

                    dialog.dismiss();
                }

            });
        });

        ViewUtils.setupButton(registerButton, selectPackageInput);

        // Free-text fields are forced to upper case as typed; mobile, email and pincode are kept
        // as entered.
        businessNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastNameInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        addressInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        districtInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        stateField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, showing a toast or a field
     * error and focusing that field. The order is account type, first name, last name, mobile,
     * email, package, address, pincode, district, state. The register request goes out only when
     * every check passes, and business name is never checked.
     */
    public void onRegisterClick(View view) {
        Boolean isValid;

        if (FormFields.trimmedTextEquals(accountTypeInput, "")) {
            isValid = false;
            AppUtils.showToast(MemberRegistrationNew.this, getResources().getString(R.string.please_select_account_type));
        } else if (FormFields.trimmedTextEquals(firstNameInput, "")) {
            isValid = false;
            firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
            firstNameInput.requestFocus();
        } else if (FormFields.trimmedTextEquals(lastNameInput, "")) {
            isValid = false;
            lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
            lastNameInput.requestFocus();
        } else if (FormFields.trimmedTextEquals(mobileInput, "")) {
            isValid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else if (FormFields.trimmedTextEquals(mobileInput, "") || FormFields.trimmedLength(mobileInput) == 10) {

            if (FormFields.trimmedTextEquals(emailInput, "")) {
                isValid = false;
                emailInput.setError(getResources().getString(R.string.please_enter_email_id));
                emailInput.requestFocus();
            } else if (FormFields.trimmedTextEquals(emailInput, "") || (Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches())) {
                if (FormFields.trimmedTextEquals(packageIdText, "0")) {
                    isValid = false;
                    AppUtils.showToast(MemberRegistrationNew.this, getResources().getString(R.string.please_select_package));
                } else if (FormFields.trimmedTextEquals(addressInput, "")) {
                    isValid = false;
                    addressInput.setError(getResources().getString(R.string.please_enter_address));
                    addressInput.requestFocus();
                } else if (FormFields.trimmedTextEquals(pincodeInput, "")) {
                    isValid = false;
                    pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
                    pincodeInput.requestFocus();
                } else if (FormFields.trimmedTextEquals(pincodeInput, "") || FormFields.trimmedLength(pincodeInput) == 6) {
                    if (FormFields.trimmedTextEquals(districtInput, "")) {
                        isValid = false;
                        districtInput.setError(getResources().getString(R.string.please_enter_district));
                        districtInput.requestFocus();
                    } else if (FormFields.trimmedTextEquals(stateField, "")) {
                        isValid = false;
                        stateField.setError(getResources().getString(R.string.please_enter_state));
                        stateField.requestFocus();
                    } else {
                        isValid = true;
                    }
                } else {
                    isValid = false;
                    pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
                    pincodeInput.requestFocus();
                }
            } else {
                isValid = false;
                emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                emailInput.requestFocus();
            }
        } else {
            isValid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
        }
        if (isValid) {
            HashMap<String, String> request = new HashMap<>();

            // Account Type
            String accountTypeCode = "";
            String accountType = FormFields.trimmedText(accountTypeInput);
            if (accountType.equals(getResources().getString(R.string.customer))) {
                accountTypeCode = String.valueOf(6);
            } else if (accountType.equals(getResources().getString(R.string.retailer))) {
                accountTypeCode = String.valueOf(5);
            } else if (accountType.equals(getResources().getString(R.string.distributor))) {
                accountTypeCode = String.valueOf(4);
            }
            // Same label-to-code mapping as the package lookup, sent under customer_type.
            request.put("customer_type", AppUtils.encrypt(accountTypeCode));

            // Business name is sent even when blank; gst_number, village and taluka are always
            // sent as encrypted empty strings.
            request.put("business_name", AppUtils.encrypt(businessNameInput.getText().toString().trim()));
            request.put("gst_number", AppUtils.encrypt(""));
            FormFields.putEncryptedText(firstNameInput, request, "first_name");
            FormFields.putEncryptedText(lastNameInput, request, "last_name");
            request.put("address", AppUtils.encrypt(addressInput.getText().toString().trim()));
            request.put("village", AppUtils.encrypt(""));
            request.put("pincode", AppUtils.encrypt(pincodeInput.getText().toString().trim()));
            request.put("taluka", AppUtils.encrypt(""));
            FormFields.putEncryptedText(districtInput, request, "district");
            FormFields.putEncryptedText(stateField, request, "state");
            FormFields.putEncryptedText(emailInput, request, "email");
            FormFields.putEncryptedText(mobileInput, request, "mobile");
            // upline_id is filled from AppUtils.authToken rather than from any form field.
            request.put("upline_id", AppUtils.encrypt(AppUtils.authToken));

            // The package id comes from the hidden text view, which the checks above have already
            // required to differ from "0".
            FormFields.putEncryptedText(packageIdText, request, "package_id");

            // The tag is set before send so the reply is read by the registration branch.
            requestType = REGISTER_REQUEST;
            new ApiRequestTask(MemberRegistrationNew.this, MemberRegistrationNew.this, ApiUrls.registerUrl, request, MemberRegistrationNew.this, true).send();
        }
    }

    /**
     * Replies the request layer marks as processed are skipped; any other reply is read according
     * to requestType.
     */
    @Override
    public void onResult(String result, boolean isProcessed) {
        if (isProcessed) {
            return;
        }

        if (requestType.compareTo(REGISTER_REQUEST) == 0) {
            // Only success closes the activity; each known failure shows a toast and keeps the
            // form open for correction, and any other result string is ignored.
            if (result.equals(ResultCodes.registrationSuccess.toString())) {
                AppUtils.showToast(MemberRegistrationNew.this, getResources().getString(R.string.registration_successful));
                finish();
            } else if (result.equals(ResultCodes.registrationFailed.toString())) {
                AppUtils.showToast(MemberRegistrationNew.this, getResources().getString(R.string.registration_failed));
            } else if (result.equals(ResultCodes.emailExists.toString())) {
                AppUtils.showToast(MemberRegistrationNew.this, getResources().getString(R.string.email_id_already_exists));
            } else if (result.equals("4")) {
                AppUtils.showToast(MemberRegistrationNew.this, getResources().getString(R.string.mobile_number_already_exists));
            }
        } else if (requestType.compareTo(PINCODE_REQUEST) == 0) {
            if (result.equals(ResultCodes.invalidPincode.toString())) {
                AppUtils.showToast(MemberRegistrationNew.this, getResources().getString(R.string.invalid_pincode));
            } else {
                try {
                    // Expects an object with district and state strings; a missing key or a
                    // non-JSON reply throws JSONException, which is logged, and the fields after
                    // the failing one stay unchanged. Country is then set to "India".
                    JSONObject jsonObject = new JSONObject(result);
                    districtInput.setText(jsonObject.getString("district"));
                    stateField.setText(jsonObject.getString("state"));
                    countryText.setText("India");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestType.compareTo(PACKAGE_REQUEST) == 0) {
            // The new list replaces the old one before parsing, so a malformed reply leaves only
            // the entries read before the bad one, or none at all.
            packages = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("package_id");
                    String name = jsonObject.getString("package_name");

                    packages.add(new PackageItem(id, name));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
