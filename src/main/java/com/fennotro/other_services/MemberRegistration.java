/*
 * Collects a new member's personal and address details across two tabs, checks them in a fixed
 * order, and posts them to the member-registration endpoint, with each value passed through
 * AppUtils.encrypt or FormFields.putEncryptedText. Picking an account type fetches the package
 * list for that type. Typing a six-character pincode fetches taluka, district and state to fill
 * the address tab. All three requests go through ApiRequestTask with this activity as the listener
 * and share one callback, so pendingRequest is set just before each send to tell onResult which
 * reply it is handling. The packages list filled by that callback backs the package-choice dialog,
 * and the packageId view is what registration checks and sends.
 */
package com.fennotro.other_services;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that every ApiRequestTask started here reports back through
 * onResult on this same instance.
 */
public class MemberRegistration extends AppCompatActivity implements ResponseListener {

    /**
     * Request codes that onResult compares against pendingRequest; the three values are distinct,
     * so each reply matches at most one branch.
     */
    public final Integer REGISTER_REQUEST = 1, PINCODE_REQUEST = 3, PACKAGE_LIST_REQUEST = 2;
    /**
     * Starts at 0, which matches no request code, so a result arriving before any send is ignored.
     * Being a single field, each new send overwrites it, and whichever reply comes back next is
     * routed by the most recently set code.
     */
    public Integer pendingRequest = 0;
    // "1": a package has to be chosen for the new member
    public String registrationMode = "1";
    /**
     * Replaced as a whole on every package-list reply. The dialog built on each package click
     * wraps whatever list is here at that moment, so opening it before a reply arrives shows the
     * previous or empty list.
     */
    public ArrayList<PackageItem> packages = new ArrayList<>();
    public TabHost tabHost;
    /**
     * Address-tab fields (village, district, state, taluka, address) are bound later in onCreate
     * than the personal-tab fields, after the intent extras are applied.
     */
    public TextInputEditText firstName, lastName, mobileNumber, emailId, pincode, businessName, gstNumber, village, district, state, taluka, address, packageSelector, birthDate;
    /**
     * packageId holds the chosen package id as text; "0" is the value meaning no package is
     * chosen, set on each account-type pick and checked by onRegisterClick.
     */
    public TextView packageId, countryView;
    public Button registerButton;
    public LinearLayout commissionTypeLayout, commissionLayout;
    public TextInputLayout mobileNumberLayout, emailLayout;
    public AutoCompleteTextView accountType;

    @Override
    public void onResult(String result, boolean flag) {
        if (!flag) {
            // Register reply: SUCCESS closes the screen, while FAILED, ALREADY_EXISTS and the
            // literal "4" each show a toast and keep the form open. Any other text falls through
            // silently.
            if (pendingRequest.compareTo(REGISTER_REQUEST) == 0) {
                if (result.equals(ResultCodes.SUCCESS.toString())) {
                    AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.registration_successful));
                    finish();
                } else if (result.equals(ResultCodes.FAILED.toString())) {
                    AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.registration_failed));
                } else if (result.equals(ResultCodes.ALREADY_EXISTS.toString())) {
                    AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.email_id_already_exists));
                } else if (result.equals("4")) {
                    AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.mobile_number_already_exists));
                }
            } else if (pendingRequest.compareTo(PINCODE_REQUEST) == 0) {
                // INVALID only shows a toast; any other reply is treated as a JSON object with
                // taluka, district and state keys.
                if (result.equals(ResultCodes.INVALID.toString())) {
                    AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        // getString throws on a missing key, and the catch below stops the
                        // remaining writes. Fields are set in the order taluka, district, state,
                        // country, so a reply lacking district fills only taluka, and country is
                        // set only when all three keys parse.
                        JSONObject pincodeData = new JSONObject(result);
                        taluka.setText(pincodeData.getString("taluka"));
                        district.setText(pincodeData.getString("district"));
                        state.setText(pincodeData.getString("state"));
                        countryView.setText("India");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (pendingRequest.compareTo(PACKAGE_LIST_REQUEST) == 0) {
                // Cleared before parsing, so a malformed reply leaves only the items parsed before
                // the failing element. For example, if the third element lacks package_name, the
                // list keeps two items.
                packages = new ArrayList<>(); // Reset the package list
                try {
                    JSONArray jsonArray = new JSONArray(result); // Convert JSON string into a JSONArray
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject packageObject = jsonArray.getJSONObject(i);
                        String packageIdValue = packageObject.getString("package_id");
                        String packageNameValue = packageObject.getString("package_name");
                        PackageItem packageItem = new PackageItem(packageIdValue, packageNameValue);
                        packages.add(packageItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_registration);

        getSupportActionBar().setTitle(R.string.member_registration);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabHost = (TabHost) findViewById(R.id.tabHost);
        // A TabHost found with findViewById must have setup() called before addTab. Tab 0 is
        // personal and tab 1 is address, and onRegisterClick switches between them using those
        // indexes.
        tabHost.setup();
        TabHost.TabSpec spec = tabHost.newTabSpec(getResources().getString(R.string.personal));
        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.personal));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec(getResources().getString(R.string.address));
        spec.setContent(R.id.tab2);
        spec.setIndicator(getResources().getString(R.string.address));
        tabHost.addTab(spec);

        firstName = (TextInputEditText) findViewById(R.id.txtFirstName);
        lastName = (TextInputEditText) findViewById(R.id.txtLastName);
        mobileNumber = (TextInputEditText) findViewById(R.id.txtMobileNumber);
        emailId = (TextInputEditText) findViewById(R.id.txtEmailID);
        pincode = (TextInputEditText) findViewById(R.id.txtPincode);
        registerButton = (Button) findViewById(R.id.btnRegister);
        packageSelector = (TextInputEditText) findViewById(R.id.txtSelectPackage);
        accountType = (AutoCompleteTextView) findViewById(R.id.txtAccountType);
        packageId = (TextView) findViewById(R.id.tvPackageID);
        businessName = (TextInputEditText) findViewById(R.id.txtBusinessName);
        gstNumber = (TextInputEditText) findViewById(R.id.txtGSTNumber);
        birthDate = (TextInputEditText) findViewById(R.id.txtBirthDate);
        commissionTypeLayout = (LinearLayout) findViewById(R.id.commissionTypeLayout);
        commissionLayout = (LinearLayout) findViewById(R.id.commissionLayout);
        mobileNumberLayout = (TextInputLayout) findViewById(R.id.txtIpMobileNumber);
        emailLayout = (TextInputLayout) findViewById(R.id.txtIpEmail);

        ArrayList<String> AccountTypeArrayList = new ArrayList<>();
        AccountTypeArrayList.add(getResources().getString(R.string.customer));
        AccountTypeArrayList.add(getResources().getString(R.string.retailer));
        // Customer and retailer are always offered; distributor is added only when the logged-in
        // user's id starts with "MD". Type values are later chosen by label text, not position, so
        // this order does not affect them.
        if (AppUtils.currentUser.getId().startsWith("MD")) {
            AccountTypeArrayList.add(getResources().getString(R.string.distributor));
        }
        ArrayAdapter<String> AccountTypeAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, AccountTypeArrayList);
        accountType.setAdapter(AccountTypeAdapter);
        // Opens the list on a plain tap so a type can be picked without typing.
        accountType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountType.showDropDown();
            }
        });
        accountType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Runs only in registration mode "1". After a request is sent, or after an empty
                // selection shows its toast, packageId goes back to "0" and the package field is
                // cleared, so a package chosen for the previous type cannot be submitted with the
                // new one.
                if (registrationMode.equals("1")) {
                    if (FormFields.trimmedTextEquals(accountType, "")) {
                        AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.please_select_account_type));
                    } else {
                        pendingRequest = PACKAGE_LIST_REQUEST;
                        // Prepare request body using a HashMap
                        HashMap<String, String> getPackagesMap = new HashMap<>();
                        String typeValue = "";
                        // Determine the type value based on selected account type
                        String selectedText = FormFields.trimmedText(accountType);
                        // Label-to-type mapping: customer gives 6, retailer 5, distributor 4.
                        // onRegisterClick repeats this mapping, so the package list and the
                        // registration use the same value.
                        if (selectedText.equals(getResources().getString(R.string.customer))) {
                            typeValue = String.valueOf(6);
                        } else if (selectedText.equals(getResources().getString(R.string.retailer))) {
                            typeValue = String.valueOf(5);
                        } else if (selectedText.equals(getResources().getString(R.string.distributor))) {
                            typeValue = String.valueOf(4);
                        }
                        // Encrypt it before sending
                        getPackagesMap.put("type", AppUtils.encrypt(typeValue));
                        ApiRequestTask task = new ApiRequestTask(
                                MemberRegistration.this,
                                MemberRegistration.this,
                                ApiUrls.PACKAGE_LIST,
                                getPackagesMap,
                                MemberRegistration.this,
                                true
                        );
                        task.send();

                    }
                    packageId.setText("0");
                    packageSelector.setText("");
                }
            }
        });
        Intent intent = getIntent();
        // A passed MobileNumber is shown and locked. EmailID is honoured only together with
        // MobileNumber, so an intent carrying just EmailID leaves both fields editable.
        if (intent.hasExtra("MobileNumber")) {
            mobileNumber.setText(intent.getStringExtra("MobileNumber"));
            mobileNumber.setEnabled(false);
            if (intent.hasExtra("EmailID")) {
                emailId.setText(intent.getStringExtra("EmailID"));
                emailId.setEnabled(false);
            } else {
                // Editable email field: white box without icon
                emailLayout.setBoxBackgroundColor(Color.WHITE);
                emailId.setCompoundDrawables(null, null, null, null);
            }
        } else {
            // Editable mobile field: white box without icon
            mobileNumberLayout.setBoxBackgroundColor(Color.WHITE);
            mobileNumber.setCompoundDrawables(null, null, null, null);
            // Editable email field: white box without icon
            emailLayout.setBoxBackgroundColor(Color.WHITE);
            emailId.setCompoundDrawables(null, null, null, null);
        }
        village = (TextInputEditText) findViewById(R.id.txtCity);
        district = (TextInputEditText) findViewById(R.id.txtDistrict);
        state = (TextInputEditText) findViewById(R.id.txtState);
        taluka = (TextInputEditText) findViewById(R.id.txtTaluka);
        address = (TextInputEditText) findViewById(R.id.txtAddress);
        countryView = (TextView) findViewById(R.id.tvCountry);

        pincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, so a lookup is sent each time the trimmed length is
                // exactly 6. Typing six digits sends one request; deleting one and retyping it
                // sends another. Text set by code goes through here as well.
                if (FormFields.trimmedLength(pincode) == 6) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    FormFields.putEncryptedText(pincode, map, "pincode");
                    pendingRequest = PINCODE_REQUEST;
                    ApiRequestTask task = new ApiRequestTask(MemberRegistration.this, MemberRegistration.this, ApiUrls.PINCODE_DETAILS, map, MemberRegistration.this, true);
                    task.send();
                }
            }
        });

        packageSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog and ListView are built on every tap. ArrayAdapter shows each item's
                // toString, which is the package name.
                AlertDialog.Builder builder = new AlertDialog.Builder(MemberRegistration.this);
                builder.setTitle(R.string.select_package);

                ListView listView = new ListView(MemberRegistration.this);
                ArrayAdapter<PackageItem> arrayAdapter = new ArrayAdapter<PackageItem>(MemberRegistration.this, android.R.layout.simple_list_item_1, packages);
                listView.setAdapter(arrayAdapter);
                builder.setView(listView);

                AlertDialog dialog = builder.create();
                try {
                    // A failure while showing the dialog is caught and printed. The item listener
                    // is still attached afterwards, with the list view and dialog passed to it.
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                listView.setOnItemClickListener(new MemberRegistrationItemClickListener(MemberRegistration.this, listView, dialog));
            }
        });

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date date;
                Calendar calendar = Calendar.getInstance();
                // An existing value is parsed as dd/MM/yyyy and used to preset the picker; an
                // empty field leaves the calendar at the current date. When parsing fails, the
                // date returned by TextFormat.reportParseFailure is used instead.
                if (!FormFields.trimmedTextEquals(birthDate, ""))  {
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        date = TextFormat.reportParseFailure(e);
                    }
                    calendar.setTime(date);
                }

                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, as is DatePickerDialog's month argument, so it is
                // passed unchanged. A month field of 08 gives 7 here.
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);

                DatePickerDialog dialog = new DatePickerDialog(MemberRegistration.this, new MemberRegistrationDateListener(MemberRegistration.this),
                        year, month, day);

                ViewHelpers.showUpToToday(dialog.getDatePicker(), dialog);
            }
        });

        ViewUtils.setupViews(registerButton, packageSelector, birthDate);

        // setFilters replaces any filters a field already had. AllCaps uppercases text as it is
        // entered, including text set by the pincode lookup.
        businessName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        firstName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        lastName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        address.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        village.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        taluka.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        district.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        state.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // The commission sections are hidden on every launch and are not shown again anywhere in
        // this code.
        commissionTypeLayout.setVisibility(View.GONE);
        commissionLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow behave like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks fields in order and stops at the first failure, showing an error or toast and
     * switching to the tab that holds the field. Only when every check passes does it build the
     * encrypted map and send it.
     */
    public void onRegisterClick(View view) {
        // ==========================================
        // 1. DECLARE AND ASSIGN VALUES FIRST
        // ==========================================
        String accountTypeText = FormFields.trimmedText(accountType);
        String gstNumberStr = FormFields.trimmedText(gstNumber);
        BigDecimal packagePrice = BigDecimal.ZERO;

        // ==========================================
        // 2. VALIDATE INPUTS SECOND
        // ==========================================

        // 1. Validate Account Type selection
        if (FormFields.trimmedTextEquals(accountType, "")) {
            AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.please_select_account_type));
            tabHost.setCurrentTab(0);
            return;
        }

        // 2. Validate First Name
        if (FormFields.trimmedTextEquals(firstName, "")) {
            firstName.setError(getResources().getString(R.string.please_enter_first_name));
            tabHost.setCurrentTab(0);
            firstName.requestFocus();
            return;
        }

        // 3. Validate Last Name
        if (FormFields.trimmedTextEquals(lastName, "")) {
            lastName.setError(getResources().getString(R.string.please_enter_last_name));
            tabHost.setCurrentTab(0);
            lastName.requestFocus();
            return;
        }

        // 4. Validate Mobile Number
        if (FormFields.trimmedTextEquals(mobileNumber, "")) {
            mobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
            tabHost.setCurrentTab(0);
            mobileNumber.requestFocus();
            return;
        } else if (!FormFields.trimmedTextEquals(mobileNumber, "") && FormFields.trimmedLength(mobileNumber) != 10) {
            mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            tabHost.setCurrentTab(0);
            mobileNumber.requestFocus();
            return;
        }

        // 5. Validate Email ID
        if (FormFields.trimmedTextEquals(emailId, "")) {
            emailId.setError(getResources().getString(R.string.please_enter_email_id));
            tabHost.setCurrentTab(0);
            emailId.requestFocus();
            return;
        } else if (!FormFields.trimmedTextEquals(emailId, "")) {
            // Uses the platform EMAIL_ADDRESS pattern on the trimmed text; a value without "@"
            // fails here.
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailId.getText().toString().trim()).matches()) {
                emailId.setError(getResources().getString(R.string.please_enter_valid_email_id));
                tabHost.setCurrentTab(0);
                emailId.requestFocus();
                return;
            }
        }

        // 6. Validate Package
        if (registrationMode.equals("1")) {
            // In mode "1", packageId still at "0" means no package was picked since the last
            // account-type change.
            if (FormFields.trimmedTextEquals(packageId, "0")) {
                AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.please_select_package));
                tabHost.setCurrentTab(0);
                return;
            }

        }

        // 7. Validate GST Number
        // A given GST number must have 15 characters and pass the GSTIN check
        if (!gstNumberStr.equals("")) {
            // GST is optional. When given, it must be 15 characters long and also pass
            // AppUtils.isValidGstin.
            if (gstNumberStr.length() != 15 || !AppUtils.isValidGstin(gstNumberStr)) {
                gstNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                gstNumber.requestFocus();
                tabHost.setCurrentTab(0);
                return;
            }
        }

        // 8. Validate Birth Date
        if (FormFields.trimmedTextEquals(birthDate, "")) {
            // The birth date has only a toast and no field error, since it is filled through the
            // date picker.
            AppUtils.showToast(MemberRegistration.this, getResources().getString(R.string.please_enter_birth_date));
            tabHost.setCurrentTab(0);
            return;
        }

        // 9. Validate Address
        if (FormFields.trimmedTextEquals(address, "")) {
            address.setError(getResources().getString(R.string.please_enter_address));
            tabHost.setCurrentTab(1);
            address.requestFocus();
            return;
        }

        // 10. Validate Pincode
        if (FormFields.trimmedTextEquals(pincode, "")) {
            pincode.setError(getResources().getString(R.string.please_enter_pincode));
            tabHost.setCurrentTab(1);
            pincode.requestFocus();
            return;
        } else if (!FormFields.trimmedTextEquals(pincode, "") && FormFields.trimmedLength(pincode) != 6) {
            pincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            tabHost.setCurrentTab(1);
            pincode.requestFocus();
            return;
        }

        // 11. Validate City / Village
        if (FormFields.trimmedTextEquals(village, "")) {
            village.setError(getResources().getString(R.string.please_enter_village));
            tabHost.setCurrentTab(1);
            village.requestFocus();
            return;
        }

        // 12. Validate Taluka
        if (FormFields.trimmedTextEquals(taluka, "")) {
            taluka.setError(getResources().getString(R.string.please_enter_taluka));
            tabHost.setCurrentTab(1);
            taluka.requestFocus();
            return;
        }

        // 13. Validate District
        if (FormFields.trimmedTextEquals(district, "")) {
            district.setError(getResources().getString(R.string.please_enter_district));
            tabHost.setCurrentTab(1);
            district.requestFocus();
            return;
        }

        // 14. Validate State
        if (FormFields.trimmedTextEquals(state, "")) {
            state.setError(getResources().getString(R.string.please_enter_state));
            tabHost.setCurrentTab(1);
            state.requestFocus();
            return;
        }

        // ==========================================
        // 3. SUBMIT TO SERVER LAST
        // ==========================================
        HashMap<String, String> registerMap = new HashMap<>();

        String typeValue = "";

        // The same label-to-value mapping as the package request, so the type sent here matches
        // the one used to fetch packages.
        if (accountTypeText.equals(getResources().getString(R.string.customer))) {
            typeValue = String.valueOf(6);
        } else if (accountTypeText.equals(getResources().getString(R.string.retailer))) {
            typeValue = String.valueOf(5);
        } else if (accountTypeText.equals(getResources().getString(R.string.distributor))) {
            typeValue = String.valueOf(4);
        }

        // Put the encrypted type into the map
        registerMap.put("customer_type", AppUtils.encrypt(typeValue));

        FormFields.putEncryptedText(businessName, registerMap, "business_name");
        FormFields.putEncryptedText(gstNumber, registerMap, "gst_number");
        FormFields.putEncryptedText(this.firstName, registerMap, "first_name");
        FormFields.putEncryptedText(this.lastName, registerMap, "last_name");
        String strBirthDate = "";
        try {
            // Reads the dd/MM/yyyy text and rewrites it as yyyy-MM-dd. If parsing fails, the error
            // is printed and strBirthDate keeps its initial value.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(this.birthDate.getText().toString().trim());
            // Format it to the required "yyyy-MM-dd" format
            strBirthDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        registerMap.put("date_of_birth", AppUtils.encrypt(strBirthDate));
        FormFields.putEncryptedText(address, registerMap, "address");
        FormFields.putEncryptedText(village, registerMap, "village");
        FormFields.putEncryptedText(pincode, registerMap, "pincode");
        FormFields.putEncryptedText(taluka, registerMap, "taluka");
        FormFields.putEncryptedText(district, registerMap, "district");
        FormFields.putEncryptedText(state, registerMap, "state");
        FormFields.putEncryptedText(emailId, registerMap, "email");
        FormFields.putEncryptedText(mobileNumber, registerMap, "mobile");
        // upline_id carries the encrypted AppUtils.authToken rather than a form field.
        registerMap.put("upline_id", AppUtils.encrypt(AppUtils.authToken));
        FormFields.putEncryptedText(packageId, registerMap, "package_id");
        // Set just before sending so that the reply is routed to the register branch of onResult.
        pendingRequest = REGISTER_REQUEST;
        ApiRequestTask registerTask = new ApiRequestTask(MemberRegistration.this, MemberRegistration.this, ApiUrls.MEMBER_REGISTRATION, registerMap, MemberRegistration.this, true);
        registerTask.send();
    }

    public static final int DEFAULT_INDEX = 0;

    /**
     * Non-static inner class holding one package from the list reply. toString returns only the
     * name, which is what the dialog's ArrayAdapter displays.
     */
    public final class PackageItem {
        public final String packageId, packageName;

        public PackageItem(String id, String name) {
            packageId = id;
            packageName = name;
        }

        @Override
        public String toString() {
            return packageName;
        }
    }
}
