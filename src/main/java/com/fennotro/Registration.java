/*
 * Runs a three-tab signup form (personal, address, credentials), checks it field by field,
 * encrypts each value and posts the result to the registration endpoint. onCreate wires the views:
 * when the pincode reaches six characters, a lookup request is sent and its reply fills taluka,
 * district and state, and tapping the birth date opens a date picker. Both requests report back
 * through onResult, which reads the shared pendingRequest field to tell which reply it is holding,
 * so pendingRequest is set just before each ApiRequestTask is sent. The credentials tab is hidden
 * at start, and its visibility decides whether password and PIN are checked and sent.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.TextFormat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the ResponseListener to every ApiRequestTask it starts, so the pincode lookup
 * reply and the registration reply both arrive in onResult.
 */
public class Registration extends AppCompatActivity implements ResponseListener {

    public Button registerButton;
    public CheckBox termsCheckBox;
    public AutoCompleteTextView accountInput;
    public EditText firstNameInput, lastNameInput, mobileInput, emailInput, pincodeInput, talukaInput, districtInput, stateInput, birthDateInput,
            businessNameInput, gstInput, cityInput, addressInput;
    public TabHost tabHost;
    public TextInputEditText passwordInput, confirmPasswordInput, pinInput, confirmPinInput, referCodeInput,
            middleNameInput, occupationInput, nomineeNameInput, landmarkInput;
    public TextInputLayout referCodeLayout, accountLayout, middleNameLayout, genderLayout, maritalStatusLayout, nomineeRelationLayout,
            occupationLayout, nomineeNameLayout, landmarkLayout;

    public TextView countryView;
    public static final int DEFAULT_VALUE = 0;
    /**
     * Records the kind of the most recently sent request: REGISTER_REQUEST, PINCODE_REQUEST, or
     * DEFAULT_VALUE before anything is sent. onResult compares it with the two request constants,
     * so a reply is handled according to whichever request was sent last.
     */
    public Integer pendingRequest = DEFAULT_VALUE;
    /**
     * These values are only compared for equality with pendingRequest, so they need to differ from
     * each other and from DEFAULT_VALUE.
     */
    public final Integer REGISTER_REQUEST = 1, PINCODE_REQUEST = 3;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabHost = findViewById(R.id.tabHost);
        // A TabHost taken from a layout needs setup() before addTab is called; without it, adding
        // tabs fails.
        tabHost.setup();
        TabHost.TabSpec spec1 = tabHost.newTabSpec(getResources().getString(R.string.personal));
        spec1.setContent(R.id.tab1);
        spec1.setIndicator(getResources().getString(R.string.personal));

        TabHost.TabSpec spec2 = tabHost.newTabSpec(getResources().getString(R.string.address));
        spec2.setContent(R.id.tab2);
        spec2.setIndicator(getResources().getString(R.string.address));

        TabHost.TabSpec spec3 = tabHost.newTabSpec(getResources().getString(R.string.credentials));
        spec3.setContent(R.id.tab3);
        spec3.setIndicator(getResources().getString(R.string.credentials));

        // The order of adding fixes the tab indices used later: 0 personal, 1 address, 2
        // credentials, which is the child index read by getChildAt(2).
        tabHost.addTab(spec1);
        tabHost.addTab(spec2);
        tabHost.addTab(spec3);

        // The credentials tab starts hidden; its fields are only checked and sent while it is visible
        View tabs = tabHost.getTabWidget().getChildAt(2);
        tabs.setVisibility(View.GONE);

        accountInput = findViewById(R.id.txtAccount);
        firstNameInput = findViewById(R.id.txtFirstName);
        lastNameInput = findViewById(R.id.txtLastName);
        mobileInput = findViewById(R.id.txtMobileNumber);
        emailInput = findViewById(R.id.txtEmailID);
        pincodeInput = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);
        termsCheckBox = findViewById(R.id.cbTerms);
        businessNameInput = findViewById(R.id.txtBusinessName);
        gstInput = findViewById(R.id.txtGSTNumber);
        birthDateInput = findViewById(R.id.txtBirthDate);
        passwordInput = findViewById(R.id.txtPassword);
        confirmPasswordInput = findViewById(R.id.txtConfirmPassword);
        pinInput = findViewById(R.id.txtPIN);
        confirmPinInput = findViewById(R.id.txtConfirmPIN);
        referCodeInput = findViewById(R.id.txtReferCode);
        referCodeLayout = findViewById(R.id.txtILReferCode);
        accountLayout = findViewById(R.id.txtILAccount);
        genderLayout = findViewById(R.id.txtIpGender);
        maritalStatusLayout = findViewById(R.id.txtIpMaritalStatus);
        occupationLayout = findViewById(R.id.txtIpOccupation);
        occupationInput = findViewById(R.id.txtOccupation);
        nomineeNameLayout = findViewById(R.id.txtIpNomineeName);
        nomineeNameInput = findViewById(R.id.txtNomineeName);
        nomineeRelationLayout = findViewById(R.id.txtIpNomineeRelation);
        landmarkLayout = findViewById(R.id.txtIpLandmark);
        landmarkInput = findViewById(R.id.txtLandmark);
        middleNameLayout = findViewById(R.id.txtIpMiddleName);
        middleNameInput = findViewById(R.id.txtMiddleName);


        // The fields inside these hidden layouts are not checked or sent by onRegisterClick. The
        // refer code layout is hidden, yet referCodeInput can still be filled from the intent and
        // is always sent as refer_code.
        referCodeLayout.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
        middleNameLayout.setVisibility(View.GONE);
        genderLayout.setVisibility(View.GONE);
        maritalStatusLayout.setVisibility(View.GONE);
        occupationLayout.setVisibility(View.GONE);
        nomineeNameLayout.setVisibility(View.GONE);
        nomineeRelationLayout.setVisibility(View.GONE);
        landmarkLayout.setVisibility(View.GONE);

        // The link text depends on the app language code. English is the default, and the Hindi or
        // Marathi wording is used for "hi" and "mr".
        String termsAndConditions = "Terms and Conditions";
        if(AppUtils.getLanguageCode(Registration.this).equals("hi")) {
            termsAndConditions = "नियम और शर्तों";
        }else if(AppUtils.getLanguageCode(Registration.this).equals("mr")){
            termsAndConditions = "अटी व शर्तींशी";
        }

        // Tapping the link text inside the checkbox label opens WebViewActivity, passing a
        // localized title and the terms URL as the "Title" and "Url" extras.
        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{new Pair<String, View.OnClickListener>(termsAndConditions, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Registration.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.TERMS_AND_CONDITIONS_URL);
                startActivity(intent);
            }
        })});

        Intent intent = getIntent();
        // Prefilling happens only when both MobileNumber and ReferCode extras are present. The
        // mobile number is then locked, and the email is filled and locked only if an EmailID
        // extra also exists.
        if (intent.hasExtra("MobileNumber")) {
            if (intent.hasExtra("ReferCode")) {
                mobileInput.setText(intent.getStringExtra("MobileNumber"));
                mobileInput.setEnabled(false);
                if (intent.hasExtra("EmailID")) {
                    emailInput.setText(intent.getStringExtra("EmailID"));
                    emailInput.setEnabled(false);
                }
                String referCode = intent.getStringExtra("ReferCode");
                referCodeInput.setText(referCode);
            }
        }
        // onRegisterClick maps the account text back to a type code by comparing it with these
        // same two strings. Typed text that matches neither leaves the code as an empty string,
        // which is still encrypted and sent.
        List<String> suggestions = new ArrayList<>();
        suggestions.add(getResources().getString(R.string.customer));
        suggestions.add(getResources().getString(R.string.retailer));
        ArrayAdapter<String> adapterGender = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, suggestions);
        accountInput.setAdapter(adapterGender);

        // Tapping the field opens the full list without the user needing to type any letters
        // first.
        accountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.showDropDown();
            }
        });

        cityInput = findViewById(R.id.txtCity);
        districtInput = findViewById(R.id.txtDistrict);
        stateInput = findViewById(R.id.txtState);
        talukaInput = findViewById(R.id.txtTaluka);
        addressInput = findViewById(R.id.txtAddress);
        countryView = findViewById(R.id.tvCountry);

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so a lookup goes out each time the trimmed text is
                // exactly six characters long. For example, changing one digit of a full pincode
                // sends another request, while a seventh character sends none.
                if (FormFields.trimmedLength(pincodeInput) == 6) {
                    HashMap<String, String> data = new HashMap<>();
                    FormFields.putEncryptedText(pincodeInput, data, "pincode");
                    // Set before sending so that onResult parses the reply as pincode details
                    // rather than a registration result.
                    pendingRequest = PINCODE_REQUEST;
                    new ApiRequestTask(Registration.this, Registration.this, ApiUrls.PINCODE_DETAILS, data, Registration.this, true).send();
                }
            }
        });

        birthDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year, month, day;
                Calendar calendar = Calendar.getInstance();

                // An existing date is parsed as day/month/year to seed the picker. For example,
                // "05/03/1990" opens at year 1990, month index 2 (Calendar months start at zero)
                // and day 5. An empty field opens at today's date.
                if (!FormFields.trimmedTextEquals(birthDateInput, "")) {
                    String originalDate = birthDateInput.getText().toString().trim();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                    Date date;
                    try {
                        date = sdf.parse(originalDate);
                    } catch (ParseException e) {
                        date = TextFormat.reportParseFailure(e);
                    }

                    calendar.setTime(date);
                }

                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);

                // The selected date is delivered to RegistrationDateSetListener, which is given
                // this activity.
                DatePickerDialog datePickerDialog = new DatePickerDialog(Registration.this, new RegistrationDateSetListener(Registration.this), year, month, day);
                ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.bind(registerButton, birthDateInput);

        // setFilters replaces each field's filter list, so this one shared AllCaps instance
        // becomes the only filter on each of these fields, and letters are uppercased as they are
        // typed. Email, mobile, GST, pincode and the credential fields are not included.
        InputFilter filter = new InputFilter.AllCaps();
        businessNameInput.setFilters(new InputFilter[]{filter});
        firstNameInput.setFilters(new InputFilter[]{filter});
        lastNameInput.setFilters(new InputFilter[]{filter});
        addressInput.setFilters(new InputFilter[]{filter});
        cityInput.setFilters(new InputFilter[]{filter});
        talukaInput.setFilters(new InputFilter[]{filter});
        districtInput.setFilters(new InputFilter[]{filter});
        stateInput.setFilters(new InputFilter[]{filter});
        middleNameInput.setFilters(new InputFilter[]{filter});
        occupationInput.setFilters(new InputFilter[]{filter});
        nomineeNameInput.setFilters(new InputFilter[]{filter});
        landmarkInput.setFilters(new InputFilter[]{filter});

    }

    /**
     * Validation runs in two stages that stop at the first failure, followed by a build-and-send
     * stage. Each failure switches to the tab that holds the field and shows a field error or a
     * toast. A later stage runs only while isValid is still true.
     */
    public void onRegisterClick(View view) {
        Boolean isValid = true;
        String customerType = "";
        String gstText = FormFields.trimmedText(gstInput);
        // The credentials tab's visibility is read once here and then decides whether the password
        // and PIN rules apply.
        View tabs = tabHost.getTabWidget().getChildAt(2);
        int view1 = tabs.getVisibility();
        // GST is optional: an empty value is accepted, and a non-empty one needs 15 characters and
        // must pass AppUtils.isValidGstin.
        if (!gstText.equals("")) {
            if (gstText.length() != 15 || !AppUtils.isValidGstin(gstText)) {
                isValid = false;
                gstInput.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                gstInput.requestFocus();
                tabHost.setCurrentTab(0);
            }
        }
        if (isValid) {
            if (FormFields.trimmedTextEquals(accountInput, "")) {
                isValid = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_select_account_type));
                tabHost.setCurrentTab(0);
            } else {
                // Because of the else-if chain, only the first failing field is reported. For
                // example, with an empty first name and a bad email, only the first name error is
                // shown.
                if (FormFields.trimmedTextEquals(firstNameInput, "")) {
                    isValid = false;
                    firstNameInput.setError(getResources().getString(R.string.please_enter_first_name));
                    tabHost.setCurrentTab(0);
                    firstNameInput.requestFocus();
                } else if (FormFields.trimmedTextEquals(lastNameInput, "")) {
                    isValid = false;
                    lastNameInput.setError(getResources().getString(R.string.please_enter_last_name));
                    tabHost.setCurrentTab(0);
                    lastNameInput.requestFocus();
                } else if (FormFields.trimmedTextEquals(mobileInput, "")) {
                    isValid = false;
                    mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                    tabHost.setCurrentTab(0);
                    mobileInput.requestFocus();
                } else if (!FormFields.trimmedTextEquals(mobileInput, "") && (FormFields.trimmedLength(mobileInput) != 10)) {
                    isValid = false;
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    tabHost.setCurrentTab(0);
                    mobileInput.requestFocus();
                } else if (FormFields.trimmedTextEquals(emailInput, "")) {
                    isValid = false;
                    emailInput.setError(getResources().getString(R.string.please_enter_email_id));
                    tabHost.setCurrentTab(0);
                    emailInput.requestFocus();
                } else if (!(FormFields.trimmedTextEquals(emailInput, "")) && (Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches() == false)) {
                    isValid = false;
                    emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                    tabHost.setCurrentTab(0);
                    emailInput.requestFocus();
                } else if (FormFields.trimmedTextEquals(birthDateInput, "")) {
                    isValid = false;
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
                    tabHost.setCurrentTab(0);
                } else if (FormFields.trimmedTextEquals(addressInput, "")) {
                    isValid = false;
                    addressInput.setError(getResources().getString(R.string.please_enter_address));
                    tabHost.setCurrentTab(1);
                    addressInput.requestFocus();
                } else if (FormFields.trimmedTextEquals(pincodeInput, "")) {
                    isValid = false;
                    pincodeInput.setError(getResources().getString(R.string.please_enter_pincode));
                    tabHost.setCurrentTab(1);
                    pincodeInput.requestFocus();
                } else if (!FormFields.trimmedTextEquals(pincodeInput, "") && (FormFields.trimmedLength(pincodeInput) != 6)) {
                    isValid = false;
                    pincodeInput.setError(getResources().getString(R.string.please_enter_valid_pincode));
                    tabHost.setCurrentTab(1);
                    pincodeInput.requestFocus();
                } else if (FormFields.trimmedTextEquals(cityInput, "")) {
                    isValid = false;
                    cityInput.setError(getResources().getString(R.string.please_enter_village));
                    tabHost.setCurrentTab(1);
                    cityInput.requestFocus();
                } else if (FormFields.trimmedTextEquals(talukaInput, "")) {
                    isValid = false;
                    talukaInput.setError(getResources().getString(R.string.please_enter_taluka));
                    tabHost.setCurrentTab(1);
                    talukaInput.requestFocus();
                } else if (FormFields.trimmedTextEquals(districtInput, "")) {
                    isValid = false;
                    districtInput.setError(getResources().getString(R.string.please_enter_district));
                    tabHost.setCurrentTab(1);
                    districtInput.requestFocus();
                } else if (FormFields.trimmedTextEquals(stateInput, "")) {
                    isValid = false;
                    stateInput.setError(getResources().getString(R.string.please_enter_state));
                    tabHost.setCurrentTab(1);
                    stateInput.requestFocus();
                } else if (view1 == View.VISIBLE) {
                    String stringPassword = FormFields.trimmedText(passwordInput);
                    // The password needs at least 8 characters with an uppercase letter, a
                    // lowercase letter, a digit and one of #?!@$%^&*-. For example, "Abcdef1!"
                    // passes, and "abcdef1!" fails because it has no uppercase letter.
                    Boolean valid = Pattern.compile("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])(?=.*?[#?!@$%^&*-]).{8,}$").matcher(stringPassword).find();
                    if (!valid) {
                        isValid = false;
                        tabHost.setCurrentTab(2);
                        passwordInput.setError(getResources().getString(R.string.please_enter_valid_password));
                        passwordInput.requestFocus();
                    }
                }
            }
        }

        // The second stage checks, in order, that password and confirmation match, that the PIN
        // has 4 characters, and that PIN and confirmation match, all after trimming and only when
        // the credentials tab is visible. It then checks the terms box, which applies in every
        // case.
        if (isValid) {
            if (view1 == View.VISIBLE && !FormFields.trimmedText(passwordInput).equals(confirmPasswordInput.getText().toString().trim())) {
                isValid = false;
                tabHost.setCurrentTab(2);
                AppUtils.showToast(this, getResources().getString(R.string.password_and_confirm_password_do_not_match));
            } else if (view1 == View.VISIBLE && FormFields.trimmedLength(pinInput) != 4) {
                isValid = false;
                tabHost.setCurrentTab(2);
                pinInput.setError(getResources().getString(R.string.please_enter_valid_pin));
                pinInput.requestFocus();
            } else if (view1 == View.VISIBLE && !FormFields.trimmedText(pinInput).equals(confirmPinInput.getText().toString().trim())) {
                isValid = false;
                tabHost.setCurrentTab(2);
                AppUtils.showToast(this, getResources().getString(R.string.pin_and_confirm_pin_do_not_match));
            } else if (!termsCheckBox.isChecked()) {
                isValid = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_check_terms_and_conditions));
            }
        }

        if (isValid) {
            HashMap<String, String> data = new HashMap<>();

            // Account type is sent as a numeric code: "6" for the customer entry and "5" for the
            // retailer entry, encrypted like every other value.
            if (FormFields.trimmedText(accountInput).equals(getResources().getString(R.string.customer))) {
                customerType = String.valueOf(6);
            } else if (FormFields.trimmedText(accountInput).equals(getResources().getString(R.string.retailer))) {
                customerType = String.valueOf(5);
            }
            data.put("customer_type", AppUtils.encrypt(customerType));
            FormFields.putEncryptedText(businessNameInput, data, "business_name");
            FormFields.putEncryptedText(firstNameInput, data, "first_name");
            FormFields.putEncryptedText(lastNameInput, data, "last_name");
            FormFields.putEncryptedText(gstInput, data, "gst_number");

            // The birth date is converted from day/month/year to year-month-day, so "05/03/1990"
            // becomes "1990-03-05". If parsing fails, the empty string is encrypted and sent as
            // date_of_birth.
            String dateInSqlDateFormat = "";
            String originalDate = birthDateInput.getText().toString().trim();
            SimpleDateFormat sdfOriginal = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat sdfNew = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date date = sdfOriginal.parse(originalDate);
                dateInSqlDateFormat = sdfNew.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            data.put("date_of_birth", AppUtils.encrypt(dateInSqlDateFormat));
            FormFields.putEncryptedText(emailInput, data, "email");
            FormFields.putEncryptedText(addressInput, data, "address");
            FormFields.putEncryptedText(cityInput, data, "village");
            FormFields.putEncryptedText(pincodeInput, data, "pincode");
            FormFields.putEncryptedText(talukaInput, data, "taluka");
            FormFields.putEncryptedText(districtInput, data, "district");
            FormFields.putEncryptedText(stateInput, data, "state");
            FormFields.putEncryptedText(mobileInput, data, "mobile");
            // refer_code is added even when the field is empty or its layout is hidden.
            FormFields.putEncryptedText(referCodeInput, data, "refer_code");

            // This reads the same tab visibility as view1, so the password and PIN are sent
            // exactly when they were checked.
            View tab2 = tabHost.getTabWidget().getChildAt(2);
            int view2 = tab2.getVisibility();
            if (view2 == View.VISIBLE) {
                FormFields.putEncryptedText(passwordInput, data, "user_password");
                FormFields.putEncryptedText(pinInput, data, "pin");
            }

            // Marks the reply as a registration result for onResult before the request is sent.
            pendingRequest = REGISTER_REQUEST;
            new ApiRequestTask(Registration.this, Registration.this, ApiUrls.REGISTRATION, data, this, true).send();
        }
    }

    @Override
    public final void onResult(String result, boolean count) {
        if (!count) {
            if (pendingRequest.compareTo(REGISTER_REQUEST) == 0) {
                if (result.equals(ResultCodes.SUCCESS.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.registration_successful));
                    // Closing the activity after success returns the user to the previous screen.
                    finish();
                } else if (result.equals(ResultCodes.FAILED.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.registration_failed));
                } else if (result.equals(ResultCodes.EMAIL_ALREADY_EXISTS.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.email_id_already_exists));
                }
            } else if (pendingRequest.compareTo(PINCODE_REQUEST) == 0) {
                if (result.equals(ResultCodes.INVALID_PINCODE.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.invalid_pincode));
                } else {
                    // Any pincode reply other than INVALID_PINCODE is parsed as JSON with taluka,
                    // district and state keys. A missing key throws JSONException, which is
                    // caught, so fields filled before that key keep their new values. The country
                    // label is set only after all three keys have been read.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String taluka = jsonObject.getString("taluka");
                        talukaInput.setText(taluka);
                        String district = jsonObject.getString("district");
                        districtInput.setText(district);
                        String state = jsonObject.getString("state");
                        stateInput.setText(state);
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
