/*
 * Runs the registration form for a new customer or retailer account. A six-digit pincode triggers
 * a server lookup that fills taluka, district and state. The mobile number must then be reported
 * available before the email field appears, and the email must be reported available before its
 * OTP row appears. Each request sets verificationStage first, so the single onResult callback
 * reads the reply according to the most recent request. A valid submit packs the fields, plus any
 * referral code read from an incoming dynamic link, into a map and starts CustomerVerifyOTP with
 * request code 9999. That activity returning RESULT_OK closes this form.
 */
package com.fennotro;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.TextFormat;

import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the response listener for its own pincode, mobile and email requests, so every reply
 * arrives in onResult.
 */
public class CustomerRegistration extends AppCompatActivity implements ResponseListener {

    public CheckBox termsCheckBox;
    public AutoCompleteTextView accountType;
    public EditText firstName, lastName, mobileNumber, emailId, address, city, district, state, pincode, taluka, businessName, gstNumber, birthDate;
    public Button registerButton, mobileVerifyButton, emailVerifyButton;
    public TextView countryText;
    public TextInputLayout mobileInputLayout, emailInputLayout;
    public LinearLayout emailOtpLayout;

    /**
     * Stays empty unless the dynamic link read in onCreate carries a referrer parameter, and is
     * sent as refer_code on submit.
     */
    public String referCode = "";

    /**
     * Starts at 0, which matches none of the stage constants, so onResult ignores every reply
     * until a request has set a stage.
     */
    public Integer verificationStage = 0;
    /**
     * Compared against verificationStage with compareTo in onResult, so each request must use a
     * distinct value.
     */
    public final Integer PINCODE_STAGE = 1, MOBILE_STAGE = 2, EMAIL_STAGE = 3;

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_registration);

        getSupportActionBar().setTitle(R.string.registration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mobileInputLayout = findViewById(R.id.txtIpMobileNumber);
        emailInputLayout = findViewById(R.id.txtIpEmail);
        emailOtpLayout = findViewById(R.id.linearLayout);
        accountType = findViewById(R.id.txtAccount);
        firstName = findViewById(R.id.txtFirstName);
        lastName = findViewById(R.id.txtLastName);
        mobileNumber = findViewById(R.id.txtMobileNumber);
        emailId = findViewById(R.id.txtEmailID);
        pincode = findViewById(R.id.txtPincode);
        registerButton = findViewById(R.id.btnRegister);
        termsCheckBox = findViewById(R.id.cbTerms);
        businessName = findViewById(R.id.txtBusinessName);
        gstNumber = findViewById(R.id.txtGSTNumber);
        birthDate = findViewById(R.id.txtBirthDate);
        mobileVerifyButton = findViewById(R.id.btnMobileVerify);
        emailVerifyButton = findViewById(R.id.btnEmailVerify);

        // The email input, email OTP row and email verify button stay hidden until onResult
        // reports the mobile number as available.
        emailInputLayout.setVisibility(View.GONE);
        emailOtpLayout.setVisibility(View.GONE);
        emailVerifyButton.setVisibility(View.GONE);

        // The phrase made clickable is chosen by language code: "hi" and "mr" get their own
        // wording, and any other code falls back to English.
        String Terms = "Terms and Conditions";
        if (AppUtils.getLanguageCode(CustomerRegistration.this).equals("hi")){
            Terms = "नियम और शर्तों";
        } else if (AppUtils.getLanguageCode(CustomerRegistration.this).equals("mr")) {
            Terms = "अटी व शर्तींशी";
        }

        // Pairs the phrase with a handler that opens WebViewActivity, passing the terms title and
        // the terms URL as extras.
        Pair[] clickableLinks = new Pair[]{new Pair<String, View.OnClickListener>(Terms, v -> {
            Intent i = new Intent(CustomerRegistration.this, WebViewActivity.class);
            i.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
            i.putExtra("Url", AppConstants.TERMS_AND_CONDITIONS_URL);
            startActivity(i);
        })};

        AppUtils.setClickableLinks(termsCheckBox, clickableLinks);

        // Account type choices for the drop-down
        List<String> accountTypes = new ArrayList<>();
        accountTypes.add(getResources().getString(R.string.customer));
        accountTypes.add(getResources().getString(R.string.retailer));

        // onRegisterClick maps the chosen label back to a type code by comparing it with these
        // same two string resources, so the list and that mapping must use the same labels.
        ArrayAdapter<String> accountAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, accountTypes);
        accountType.setAdapter(accountAdapter);
        // Shows the list on a plain click as well, not only while typing.
        accountType.setOnClickListener(view -> accountType.showDropDown());

        city = findViewById(R.id.txtCity);
        district = findViewById(R.id.txtDistrict);
        state = findViewById(R.id.txtState);
        taluka = findViewById(R.id.txtTaluka);
        address = findViewById(R.id.txtAddress);
        countryText = findViewById(R.id.tvCountry);

        // A complete pincode triggers a lookup of taluka, district and state
        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every text change that leaves a trimmed length of 6. Typing the sixth
                // digit of a pincode sends one lookup, and editing a digit in place of another
                // sends another.
                if (FormFields.trimmedLength(pincode) == 6){
                    HashMap<String, String> params = new HashMap<>();
                    // FormFields places the pincode field's value into params under the key
                    // "pincode".
                    FormFields.putEncryptedText(pincode, params, "pincode");

                    // Must be set before send so that onResult treats the reply as a pincode
                    // lookup and not as a mobile or email check.
                    verificationStage = PINCODE_STAGE;

                    ApiRequestTask task = new ApiRequestTask(CustomerRegistration.this, CustomerRegistration.this, ApiUrls.PINCODE_DETAILS,
                            params, CustomerRegistration.this, true);
                    task.send();
                }
            }
        });

        birthDate.setOnClickListener(view -> {
            Calendar cal = Calendar.getInstance();
            // An empty field leaves the calendar at the current date. A filled field is parsed
            // back so the picker reopens on the date already chosen.
            if (!FormFields.trimmedTextEquals(birthDate, "")) {
                Date date;
                try {
                    // Must use the same dd/MM/yyyy pattern that onRegisterClick parses, for
                    // example "05/03/1990".
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                } catch (ParseException e) {
                    // On a parse failure the Date returned by the TextFormat helper is what gets
                    // passed to setTime.
                    date = TextFormat.reportParseFailure(e);
                }
                cal.setTime(date);
            }

            // Calendar months are zero-based, which matches what DatePickerDialog expects, so
            // month needs no adjustment here.
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePicker = new DatePickerDialog(CustomerRegistration.this, new DateSetListener(CustomerRegistration.this), year, month, day);
            ViewHelpers.showUpToToday(datePicker.getDatePicker(), datePicker);
        });

        ViewUtils.applyClickEffect(registerButton, birthDate, emailVerifyButton, mobileVerifyButton);
        // Each setFilters call replaces the view's whole filter array with a single AllCaps
        // filter, so these fields upper-case whatever is typed.
        businessName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        address.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        city.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        taluka.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        district.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        state.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // A stored username and password mean the user is already registered. The activity closes
        // and the referral-link read is skipped.
        SharedPreferences pref = getSharedPreferences("login_pref", MODE_PRIVATE);
        if (pref.contains("username") && pref.contains("password")) {
            finish();
        } else {
            try {
                // Read the referral code from the incoming dynamic link, if any
                Task linkTask = FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());
                linkTask.addOnSuccessListener(this, new OnSuccessListener() {
                    @Override
                    public final void onSuccess(Object o) {
                        // The success result can be null when the intent carries no dynamic link,
                        // which leaves deepLink null.
                        PendingDynamicLinkData linkData = (PendingDynamicLinkData) o;
                        Uri deepLink = null;
                        if (linkData != null) {
                            Uri link = linkData.getLink();
                            if (link != null){
                                String deepLinkId = link.toString();
                                if (deepLinkId != null){
                                    deepLink = Uri.parse(deepLinkId);
                                }
                            }
                        }

                        // getBooleanQueryParameter returns false when the parameter is missing or
                        // its value is "false" or "0". For example, ?referrer=AB12 passes and sets
                        // referCode to "AB12", while ?referrer=0 is never recorded.
                        if (deepLink != null && deepLink.getBooleanQueryParameter("referrer", false)) {
                            String referralCode = deepLink.getQueryParameter("referrer");
                            if (referralCode != null){
                                referCode = referralCode;
                            }
                        }
                    }
                });
                // Failures to read the link are only logged, so registration goes on with an empty
                // referral code.
                linkTask.addOnFailureListener(this, new CustomerRegistrationFailureListener());
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks the fields in a fixed order: GST, account type, first name, last name, mobile, email,
     * birth date, address, pincode, city, taluka, district, state, then terms. Only the first
     * failure is reported, and status becomes true only when the terms check is reached and
     * passes.
     */
    public void onRegisterClick(View view) {
        boolean status = false;
        Intent i;

        String gst = FormFields.trimmedText(gstNumber);
        // GST is optional. It passes when empty, or when it is exactly 15 characters and also
        // passes AppUtils.isValidGstin. Because it is checked first, a bad GST is reported before
        // any missing required field.
        if (gst.equals("") || (gst.length() == 15 && AppUtils.isValidGstin(gst))) {
            // An empty account type raises a toast instead of a field error.
            if (FormFields.trimmedTextEquals(accountType, "")) {
                status = false;
                AppUtils.showToast(CustomerRegistration.this, getResources().getString(R.string.please_select_account_type));
            } else {
                if (FormFields.trimmedTextEquals(firstName, "")) {
                    status = false;
                    firstName.setError(getResources().getString(R.string.please_enter_first_name));
                    firstName.requestFocus();
                } else {
                    if (FormFields.trimmedTextEquals(lastName, "")) {
                        status = false;
                        lastName.setError(getResources().getString(R.string.please_enter_last_name));
                        lastName.requestFocus();
                    } else {
                        if (FormFields.trimmedTextEquals(mobileNumber, "")) {
                            status = false;
                            mobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
                            mobileNumber.requestFocus();
                        } else {
                            // The outer branch already rules out an empty number, so only the
                            // exact length of 10 decides here. A 9-digit entry fails.
                            if (!FormFields.trimmedTextEquals(mobileNumber, "") && FormFields.trimmedLength(mobileNumber) != 10) {
                                status = false;
                                mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                mobileNumber.requestFocus();
                            } else {
                                if (FormFields.trimmedTextEquals(emailId, "")) {
                                    status = false;
                                    emailId.setError(getResources().getString(R.string.please_enter_email_id));
                                    emailId.requestFocus();
                                } else {
                                    // The trimmed text must match Android's built-in email address
                                    // pattern.
                                    if (!FormFields.trimmedTextEquals(emailId, "") && !Patterns.EMAIL_ADDRESS.matcher(emailId.getText().toString().trim()).matches()) {
                                        status = false;
                                        emailId.setError(getResources().getString(R.string.please_enter_valid_email_id));
                                        emailId.requestFocus();
                                    } else {
                                        // The birth date gets a toast and no focus request,
                                        // because tapping that field opens the date picker.
                                        if (FormFields.trimmedTextEquals(birthDate, "")) {
                                            status = false;
                                            AppUtils.showToast(CustomerRegistration.this, getResources().getString(R.string.please_enter_birth_date));
                                        } else {
                                            if (FormFields.trimmedTextEquals(address, "")) {
                                                status = false;
                                                address.setError(getResources().getString(R.string.please_enter_address));
                                                address.requestFocus();
                                            } else {
                                                if (FormFields.trimmedTextEquals(pincode, "")) {
                                                    status = false;
                                                    pincode.setError(getResources().getString(R.string.please_enter_pincode));
                                                    pincode.requestFocus();
                                                } else {
                                                    // A pincode must be exactly 6 characters after
                                                    // trimming, the same length that triggers the
                                                    // lookup.
                                                    if (!FormFields.trimmedTextEquals(pincode, "") && FormFields.trimmedLength(this.pincode) != 6) {
                                                        status = false;
                                                        pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
                                                        pincode.requestFocus();
                                                    } else {
                                                        if (FormFields.trimmedTextEquals(city, "")) {
                                                            status = false;
                                                            city.setError(getResources().getString(R.string.please_enter_village));
                                                            city.requestFocus();
                                                        } else {
                                                            if (FormFields.trimmedTextEquals(taluka, "")) {
                                                                status = false;
                                                                taluka.setError(getResources().getString(R.string.please_enter_taluka));
                                                                taluka.requestFocus();
                                                            } else {
                                                                if (FormFields.trimmedTextEquals(district, "")) {
                                                                    status = false;
                                                                    district.setError(getResources().getString(R.string.please_enter_district));
                                                                    district.requestFocus();
                                                                } else {
                                                                    if (FormFields.trimmedTextEquals(state, "")) {
                                                                        status = false;
                                                                        state.setError(getResources().getString(R.string.please_enter_state));
                                                                        state.requestFocus();
                                                                    } else {
                                                                        // The terms box is the last gate, so it is checked
                                                                        // only after every field is valid.
                                                                        if (!termsCheckBox.isChecked()) {
                                                                            status = false;
                                                                            AppUtils.showToast(CustomerRegistration.this, getResources().getString(R.string.please_check_terms_and_conditions));
                                                                        } else {
                                                                            status = true;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            status = false;
            gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            gstNumber.requestFocus();
        }

        if (status) {
            HashMap<String, String> details = new HashMap<>();
            String customerType = "";
            // Maps the selected label to the server's type code: customer becomes "6" and retailer
            // becomes "5". Text matching neither label sends an empty customer_type.
            if (FormFields.trimmedText(accountType).equals(getResources().getString(R.string.customer))){
                customerType = String.valueOf(6);
            } else if (FormFields.trimmedText(accountType).equals(getResources().getString(R.string.retailer))){
                customerType = String.valueOf(5);
            }

            details.put("customer_type", customerType);
            details.put("business_name", businessName.getText().toString().trim());
            details.put("gst_number", gstNumber.getText().toString().trim());
            details.put("first_name", firstName.getText().toString().trim());
            details.put("last_name", lastName.getText().toString().trim());

            // Converts the displayed dd/MM/yyyy date to yyyy-MM-dd, so "05/03/1990" becomes
            // "1990-03-05". If parsing fails, date_of_birth is sent as an empty string.
            String dob = "";
            try {
                Date dateOfBirth = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                dob = new SimpleDateFormat("yyyy-MM-dd").format(dateOfBirth);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            details.put("date_of_birth", dob);
            details.put("address", address.getText().toString().trim());
            // The city field is sent under the key "village", matching the village error text used
            // in validation.
            details.put("village", city.getText().toString().trim());
            details.put("pincode", pincode.getText().toString().trim());
            details.put("taluka", taluka.getText().toString().trim());
            details.put("district", district.getText().toString().trim());
            details.put("state", state.getText().toString().trim());
            details.put("email", emailId.getText().toString().trim());
            details.put("mobile", mobileNumber.getText().toString().trim());
            // Empty when no referral link was read, or when the link task had not completed by the
            // time of submit.
            details.put("refer_code", referCode);

            // The whole details map goes to CustomerVerifyOTP. The 9999 request code is what
            // onActivityResult matches to close this form.
            i = new Intent(CustomerRegistration.this, CustomerVerifyOTP.class);
            i.putExtra("CustomerDetails", details);
            startActivityForResult(i, 9999);
        }
    }

    /**
     * Only a pattern-valid email is sent for the availability check. The button is visible only
     * after the mobile number was reported available.
     */
    public void onVerifyEmailClick(View view) {
        if (Patterns.EMAIL_ADDRESS.matcher(emailId.getText().toString().trim()).matches()) {
            HashMap<String, String> params = new HashMap<>();
            FormFields.putEncryptedText(emailId, params, "email");

            // Marks the reply as an email check before sending, because onResult reads it by
            // stage.
            verificationStage = EMAIL_STAGE;

            ApiRequestTask task = new ApiRequestTask(CustomerRegistration.this, CustomerRegistration.this, ApiUrls.VERIFY_EMAIL,
                    params, CustomerRegistration.this, true);
            task.send();
        } else {
            emailId.setError(getResources().getString(R.string.please_enter_valid_email_id));
            emailId.requestFocus();
        }
    }

    public void onVerifyMobileClick(View view) {
        // Validity is decided by FormFields.isValidMobile, which can differ from the length-10
        // rule in onRegisterClick.
        if (FormFields.isValidMobile(mobileNumber)) {
            HashMap<String, String> params = new HashMap<>();
            FormFields.putEncryptedText(mobileNumber, params, "mobile");

            // Marks the reply as a mobile check before sending.
            verificationStage = MOBILE_STAGE;

            ApiRequestTask task = new ApiRequestTask(CustomerRegistration.this, CustomerRegistration.this, ApiUrls.VERIFY_MOBILE,
                    params, CustomerRegistration.this, true);
            task.send();
        } else {
            mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumber.requestFocus();
        }
    }

    @Override
    public final void onResult(String result, boolean status) {
        if (!status) {
            if (verificationStage.compareTo(PINCODE_STAGE) == 0) {
                // For a pincode lookup, the INVALID code shows a toast and any other result is
                // parsed as JSON.
                if (result.equals(ResultCodes.INVALID.toString())) {
                    AppUtils.showToast(CustomerRegistration.this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        // Expects the keys taluka, district and state. A missing key or non-JSON
                        // text is only logged, and the fields keep their previous values.
                        JSONObject object = new JSONObject(result);
                        taluka.setText(object.getString("taluka"));
                        district.setText(object.getString("district"));
                        state.setText(object.getString("state"));
                        countryText.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (verificationStage.compareTo(MOBILE_STAGE) == 0) {
                // An available mobile number locks the mobile field and hides its button, then
                // reveals the email field and its verify button as the next step.
                if (result.equals(ResultCodes.AVAILABLE.toString())){
                    mobileInputLayout.setBoxBackgroundColorResource(R.color.light_gray);
                    mobileInputLayout.setEnabled(false);
                    mobileVerifyButton.setVisibility(View.GONE);
                    emailInputLayout.setVisibility(View.VISIBLE);
                    emailVerifyButton.setVisibility(View.VISIBLE);
                } else if (result.equals(ResultCodes.ALREADY_EXISTS.toString())){
                    AppUtils.showToast(CustomerRegistration.this, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (verificationStage.compareTo(EMAIL_STAGE) == 0) {
                // An available email locks the email field, shows the OTP row and hides the email
                // verify button.
                if (result.equals(ResultCodes.AVAILABLE.toString())){
                    emailInputLayout.setBoxBackgroundColorResource(R.color.light_gray);
                    emailInputLayout.setEnabled(false);
                    emailOtpLayout.setVisibility(View.VISIBLE);
                    emailVerifyButton.setVisibility(View.GONE);
                } else if (result.equals(ResultCodes.ALREADY_EXISTS.toString())){
                    AppUtils.showToast(CustomerRegistration.this, getResources().getString(R.string.email_id_already_exists));
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9999) {
            // A successful verification also closes this form, so going back does not return to
            // it. Any other result code leaves the form open for another attempt.
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }
}
