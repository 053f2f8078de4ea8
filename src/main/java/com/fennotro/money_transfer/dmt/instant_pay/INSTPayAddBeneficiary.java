/*
 * Collects a money-transfer beneficiary as either a bank account (name, a bank picked from a
 * server list, IFSC, account number, mobile) or a UPI address, then validates it and posts it
 * encrypted to the add-beneficiary endpoint. onCreate binds the form, requests the bank list and
 * starts a one-shot location fetch. The latitude and longitude it stores gate every add and verify
 * action, which show an enable-location dialog while both are still 0.0. Both verify actions first
 * fetch the public IP with Volley and then send an encrypted verify request. Every server reply
 * arrives in onResult, which routes on the shared requestType field set just before each
 * ApiRequestTask is sent.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import com.fennotro.data.IgnoreResultListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotro.data.DeviceChecks;
import com.fennotro.data.FormFields;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import com.google.android.gms.location.SettingsClient;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ResponseListener, so every ApiRequestTask started here reports back through
 * onResult on this instance.
 */
public class INSTPayAddBeneficiary extends AppCompatActivity implements ResponseListener {
    public TextInputEditText beneficiaryNameInput, ifscInput, accountNumberInput, beneficiaryMobileInput, phonePeUpiInput, googlePayUpiInput, upiAccountNameInput, upiMobileInput, remitterMobileInput;
    public AutoCompleteTextView bankAutoComplete, upiSuffixInput;
    public Button addButton, verifyButton, upiVerifyButton;
    public TextView bankIdView;
    public TextInputLayout beneficiaryNameLayout, upiAccountNameLayout, upiIdLayout, remitterMobileLayout;
    public LinearLayout bankLayout, upiLayout;
    public RadioGroup radioGroup;
    public RadioButton bankAccountRadio, upiRadio, phonePeRadio, googlePayRadio;
    public RelativeLayout phonePeUpiLayout;
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    public String senderMobile;
    /**
     * Records which server call the next onResult belongs to and is compared against the REQUEST_
     * constants below. It starts at 0, which matches no branch in onResult, and it holds only the
     * most recently sent kind, so each reply is parsed as that kind.
     */
    public Integer requestType = 0;
    public final Integer REQUEST_BANK_LIST = 1;
    public final Integer REQUEST_ADD = 2;
    public final Integer REQUEST_VERIFY = 3;
    public final Integer REQUEST_VERIFY_UPI = 4;
    /**
     * Read from the bank_mt and upi_mt intent extras in onCreate; when either is true the mode
     * selector is hidden and the mode is fixed.
     */
    public Boolean bankMt = false, upiMt = false;
    public static final int DEFAULT_MODE = 0;
    /**
     * Filled from the bank-list reply; isBankInList checks the typed bank against it, so until it
     * loads every bank entry fails validation.
     */
    public ArrayList<BankBranch> bankList = new ArrayList<>();
    public final Integer LOCATION_PERMISSION_REQUEST_CODE = 101;
    /**
     * The value 0.0 in both fields means no fix has arrived yet; the add and verify handlers test
     * both with compareTo(0.0) before doing anything else.
     */
    public Double longitude = 0.0, latitude = 0.0;
    /**
     * Created on first use by getIpQueue and stopped in onDestroy.
     */
    private RequestQueue ipQueue;

    /**
     * Lazily builds one Volley queue from the application context, which outlives this activity,
     * and both verify flows reuse it.
     */
    private RequestQueue getIpQueue() {
        if (ipQueue == null) {
            ipQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return ipQueue;
    }

    /**
     * Without the fine-location permission, this asks for it with code 101 and the answer arrives
     * in onRequestPermissionsResult; with the permission already granted, it goes straight to
     * fetchLocation.
     */
    public final void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
        } else {
            fetchLocation();
        }
    }

    /**
     * Asks for one high-accuracy fix, but only after the device location settings pass; the
     * callback unregisters itself after its first result. Any earlier callback is removed first,
     * because this runs again from the dialog, the permission result and the settings result, and
     * each call would otherwise leave another registration active.
     */
    public final void fetchLocation() {
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        // The new client and callback are stored in the fields for later removal and in final
        // locals that the anonymous listeners below capture.
        final FusedLocationProviderClient client = locationClient = new FusedLocationProviderClient(this);
        final LocationCallback callback = locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult LocationResult) {
                Location location = LocationResult.getLastLocation();
                // Only a single location fix is needed
                client.removeLocationUpdates(this).addOnCompleteListener(INSTPayAddBeneficiary.this, new IgnoreResultListener());
                // On a null location the stored coordinates stay as they were (0.0 at start), so
                // the actions keep showing the enable-location dialog.
                if(location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(INSTPayAddBeneficiary.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest request = DeviceChecks.newLocationRequest();
        request.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);

        SettingsClient settingsClient = new SettingsClient(this);
        // Success means the settings already allow the request; failure arrives as an ApiException
        // whose status code is examined below.
        Task task = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(request), false, false, settingsClient);
        task.addOnSuccessListener(this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                // Listeners registered with an activity run on the main thread, so
                // Looper.myLooper() is the main looper and location results are delivered there.
                client.requestLocationUpdates(request, callback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                switch (((ApiException) e).getStatusCode()) {
                    // The user can fix the settings through a system dialog; its outcome returns
                    // to onActivityResult with request code 100.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(INSTPayAddBeneficiary.this, 100);
                        } catch (IntentSender.SendIntentException sie) {
                            AppUtils.showToast(INSTPayAddBeneficiary.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // The settings cannot be changed from the app here, so the user only gets a
                    // toast and no retry happens.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showToast(INSTPayAddBeneficiary.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * One row of the bank-list reply. toString returns the bank name, so ArrayAdapter shows the
     * name in the dropdown and AutoCompleteTextView writes it into the field when a row is picked.
     */
    public final class BankBranch {
        public final String bankName, ifscCode, bankId;

        public BankBranch (String bankName, String ifscCode) {
            this.bankName = bankName;
            this.ifscCode = ifscCode;
            // bankId is never filled from the reply; on selection the empty string is copied to
            // bankIdView.
            this.bankId = "";
        }

        @Override
        public final String toString() {
            return bankName;
        }
    }

    /**
     * Compares each entry's trimmed name with bankName exactly, case included, and scans the whole
     * list. Callers pass trimmed field text. For example, an entry " Alpha Bank " matches "Alpha
     * Bank" but not "alpha bank", and an empty list always gives false.
     */
    public final Boolean isBankInList(String bankName, ArrayList<BankBranch> bankList) {
        Boolean bankExists = false;
        for(int i = 0; i<bankList.size(); i++){
            if(bankList.get(i).bankName.trim().equals(bankName)){
                bankExists = true;
            }
        }
        return bankExists;
    }

    /**
     * Opens a dialog that cannot be cancelled; its only button restarts the permission and
     * location flow.
     */
    public final void showEnableLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                checkLocationPermission();
            }
        });

        Dialog dialog = builder.create();
        // Showing can throw once the activity window is gone, so a failure is only printed.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs an else-if chain that stops at the first failing check, puts the error on that field
     * and focuses it. The location check comes first. The bank checks run only while
     * bankAccountRadio is checked and the UPI checks only while upiRadio is checked.
     */
    public void onAddClick(View view) {
        Boolean isValid = true;
        if( longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0){
            isValid = false;
            showEnableLocationDialog();
        } else  if (bankAccountRadio.isChecked() && FormFields.trimmedTextEquals(beneficiaryNameInput, "")) {
            isValid = false;
            beneficiaryNameInput.setError(getResources().getString(R.string.please_enter_beneficiary_name));
            beneficiaryNameInput.requestFocus();
        } else if (bankAccountRadio.isChecked() && FormFields.trimmedTextEquals(bankAutoComplete, "")) {
            isValid = false;
            bankAutoComplete.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            bankAutoComplete.requestFocus();
        } else if(bankAccountRadio.isChecked() && !isBankInList(FormFields.trimmedText(bankAutoComplete),bankList)) {
            isValid = false;
            bankAutoComplete.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
            bankAutoComplete.requestFocus();
        } else if(bankAccountRadio.isChecked() && FormFields.trimmedTextEquals(ifscInput, "")) {
            isValid = false;
            ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
            ifscInput.requestFocus();
        } else if(bankAccountRadio.isChecked() && FormFields.trimmedLength(ifscInput) < 11) {
            isValid = false;
            ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            ifscInput.requestFocus();
        } else if(bankAccountRadio.isChecked() && FormFields.trimmedTextEquals(accountNumberInput, "")) {
            isValid = false;
            accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
            accountNumberInput.requestFocus();
        } else if(bankAccountRadio.isChecked() && (FormFields.trimmedLength(beneficiaryMobileInput) != 10 ||
                !FormFields.isValidMobile(beneficiaryMobileInput))) {
            // Reached when the beneficiary mobile is not exactly 10 characters or fails FormFields.isValidMobile.
            isValid = false;
            beneficiaryMobileInput.setError(getResources().getString(R.string.please_enter_valid_beneficiary_mobile_number));
            beneficiaryMobileInput.requestFocus();
        } else if(upiRadio.isChecked() && phonePeRadio.isChecked() && FormFields.trimmedTextEquals(phonePeUpiInput, "")) {
            isValid = false;
            phonePeUpiInput.setError(getResources().getString(R.string.please_enter_upi_id));
            phonePeUpiInput.requestFocus();
        } else if (upiRadio.isChecked() && googlePayRadio.isChecked() && FormFields.trimmedTextEquals(googlePayUpiInput, "")) {
            isValid = false;
            googlePayUpiInput.setError(getResources().getString(R.string.please_enter_upi_id));
            googlePayUpiInput.requestFocus();
        } else if(upiRadio.isChecked() && FormFields.trimmedTextEquals(upiAccountNameInput, "")) {
            isValid = false;
            upiAccountNameInput.setError(getResources().getString(R.string.please_enter_account_name));
            upiAccountNameInput.requestFocus();
        } else if(upiRadio.isChecked() && (FormFields.trimmedLength(upiMobileInput) != 10 ||
                !FormFields.isValidMobile(upiMobileInput))) {
            // Same rule as the bank mobile: exactly 10 characters and passing FormFields.isValidMobile.
            isValid = false;
            upiMobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            upiMobileInput.requestFocus();
        }

        // Each branch of the chain above sets isValid to false, so this block runs only when every
        // check passed.
        if (isValid) {
            HashMap<String, String> params = new HashMap<>();

            String accountNumber, mobileNumber, beneficiaryName;
            if(bankAccountRadio.isChecked()) {
                accountNumber = FormFields.trimmedText(accountNumberInput);
                mobileNumber = FormFields.trimmedText(beneficiaryMobileInput);
                beneficiaryName = FormFields.trimmedText(beneficiaryNameInput);
                // The bank name is added only in bank mode; UPI requests carry no "bank" key.
                String bankName = bankAutoComplete.getText().toString().trim();
                params.put("bank", AppUtils.encrypt(bankName));
            } else {
                // For UPI the VPA is sent as the account number
                accountNumber = phonePeRadio.isChecked() ?
                        phonePeUpiInput.getText().toString().trim() + upiSuffixInput.getText().toString().trim() :
                        FormFields.trimmedText(googlePayUpiInput);
                // UPI mode takes its mobile and name from the UPI fields, not from the bank-form
                // fields.
                mobileNumber = FormFields.trimmedText(upiMobileInput);
                beneficiaryName = FormFields.trimmedText(upiAccountNameInput);
            }

            FormFields.putEncrypted(beneficiaryName, params, "bene_name", accountNumber, "account_number");
            // This key is sent in both modes; in UPI mode it carries whatever the hidden bank IFSC
            // field holds.
            params.put("ifsc", AppUtils.encrypt(ifscInput.getText().toString().trim()));
            params.put("customer_mobile", AppUtils.encrypt(mobileNumber));
            // senderMobile comes from the MobileNumber intent extra read in onCreate.
            params.put("sender_mobile", AppUtils.encrypt(senderMobile));

            String url = ApiUrls.ADD_BENEFICIARY_URL;
            // Set before sending so that onResult routes the reply to the add branch.
            requestType = REQUEST_ADD;
            new ApiRequestTask(this, this, url, params, this, true).send();
        }
    }

    /**
     * Binds the views, starts the form in bank mode with the UPI parts hidden, and applies any
     * mode restrictions passed in the intent. It then requests the bank list and begins the
     * location flow.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_add_beneficiary);
        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryNameInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        ifscInput = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        accountNumberInput = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        beneficiaryMobileInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryMobile);
        bankAutoComplete = (AutoCompleteTextView) findViewById(R.id.txtBeneficiaryBank);
        addButton = (Button) findViewById(R.id.btnAdd);
        verifyButton = (Button) findViewById(R.id.btnVerify);
        beneficiaryNameLayout = (TextInputLayout) findViewById(R.id.txtIpBeneficiaryName);
        bankLayout = (LinearLayout) findViewById(R.id.bankLayout);
        upiLayout = (LinearLayout) findViewById(R.id.upiLayout);
        bankAccountRadio = (RadioButton) findViewById(R.id.rbBankAccount);
        upiRadio = (RadioButton) findViewById(R.id.rbUPI);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        phonePeUpiLayout = (RelativeLayout) findViewById(R.id.phonePeUPILayout);
        upiSuffixInput = (AutoCompleteTextView) findViewById(R.id.txtUPISuffix);
        phonePeRadio = (RadioButton) findViewById(R.id.rbPhonePe);
        googlePayRadio = (RadioButton) findViewById(R.id.rbGooglePay);
        phonePeUpiInput = (TextInputEditText) findViewById(R.id.txtPhonePeUPIID);
        upiIdLayout = (TextInputLayout) findViewById(R.id.txtIpGooglePeUPIID);
        googlePayUpiInput = (TextInputEditText) findViewById(R.id.txtGooglePeUPIID);
        upiVerifyButton = (Button) findViewById(R.id.btnUPIVerify);
        upiAccountNameInput = (TextInputEditText) findViewById(R.id.txtUPIAccountName);
        upiMobileInput = (TextInputEditText) findViewById(R.id.txtMobileNumber);
        upiAccountNameLayout = (TextInputLayout) findViewById(R.id.txtIpUPIAccountName);
        bankIdView = (TextView) findViewById(R.id.tvBankID);
        remitterMobileLayout = (TextInputLayout) findViewById(R.id.txtILRemitterMobile);
        remitterMobileInput = (TextInputEditText) findViewById(R.id.txtRemitterMobile);

        // These starting visibilities match bank mode, which the radio listeners below then
        // toggle.
        remitterMobileLayout.setVisibility(View.GONE);
        upiLayout.setVisibility(View.GONE);
        upiIdLayout.setVisibility(View.GONE);

        // Only this radio has a listener; any uncheck of it hides the bank form and shows the UPI
        // form.
        bankAccountRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                bankLayout.setVisibility(View.VISIBLE);
                upiLayout.setVisibility(View.GONE);
            } else {
                bankLayout.setVisibility(View.GONE);
                upiLayout.setVisibility(View.VISIBLE);
            }
        });

        // Switching between the two UPI radios swaps which input is visible and empties the one
        // being shown, so it never keeps stale text from an earlier visit.
        phonePeRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                phonePeUpiLayout.setVisibility(View.VISIBLE);
                upiIdLayout.setVisibility(View.GONE);
                phonePeUpiInput.setText("");
            } else {
                phonePeUpiLayout.setVisibility(View.GONE);
                upiIdLayout.setVisibility(View.VISIBLE);
                googlePayUpiInput.setText("");
            }
        });

        // These are dropdown suggestions only; the AutoCompleteTextView still accepts any typed
        // suffix.
        ArrayList<String> upiSuffix = new ArrayList<>();
        upiSuffix.add("@ybl");
        upiSuffix.add("@ibl");
        upiSuffix.add("@axl");
        ArrayAdapter<String> upiSuffixArrayAdapter = new ArrayAdapter(this, R.layout.list_item, R.id.txt, upiSuffix);
        upiSuffixInput.setAdapter(upiSuffixArrayAdapter);

        Intent intent = getIntent();
        // Both extras are required; without them senderMobile stays null and the mode selector
        // stays as laid out.
        if (intent.hasExtra("RemitterID") && intent.hasExtra("MobileNumber")) {
            String senderID = intent.getStringExtra("RemitterID");
            senderMobile = intent.getStringExtra("MobileNumber");

            if(intent.hasExtra("bank_mt") && intent.hasExtra("upi_mt")) {
                bankMt = intent.getBooleanExtra("bank_mt", false);
                upiMt = intent.getBooleanExtra("upi_mt", false);
                // When both flags are true, bank mode wins because its branch is tested first.
                if(bankMt || upiMt) {
                    radioGroup.setVisibility(View.GONE);
                    if(bankMt) {
                        bankAccountRadio.setChecked(true);
                    } else if (upiMt) {
                        upiRadio.setChecked(true);
                    }
                }
            }

            // This runs after the bank_mt/upi_mt step, so an upi_status extra that reads false
            // forces bank mode even when upi_mt asked for UPI.
            if (intent.hasExtra("upi_status") && !FormFields.booleanExtra(intent, "upi_status", false)) {
                radioGroup.setVisibility(View.GONE);
                bankAccountRadio.setChecked(true);
            }
            remitterMobileInput.setText(senderMobile);
        }

        // AllCaps upper-cases letters as they are typed or pasted, and LengthFilter stops input at
        // 11 characters.
        ifscInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // requestType is set before the request goes out, so the reply is parsed as the bank list.
        requestType = REQUEST_BANK_LIST;
        String url = ApiUrls.BANK_LIST_URL;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(this, this, url, params, this, true).send();

        ViewUtils.applyStyle(addButton, verifyButton, upiVerifyButton);

        // Location is requested after the bank-list call is sent, so both run at the same time.
        checkLocationPermission();
    }

    /**
     * Checks location and then that the visible UPI handle is non-empty, without looking at
     * upiRadio. It then runs two steps: a GET of the public IP, then, from its response, the
     * encrypted verify request.
     */
    public void onUPIVerifyClick(View view) {
        if( longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0){
            showEnableLocationDialog();
        } else if (phonePeRadio.isChecked() && FormFields.trimmedTextEquals(phonePeUpiInput, "")) {
            phonePeUpiInput.setError(getResources().getString(R.string.please_enter_upi_id));
            phonePeUpiInput.requestFocus();
        } else if (googlePayRadio.isChecked() && FormFields.trimmedTextEquals(googlePayUpiInput, "")) {
            googlePayUpiInput.setError(getResources().getString(R.string.please_enter_upi_id));
            googlePayUpiInput.requestFocus();
        } else {
            RequestQueue queue = getIpQueue();

            int socketTimeout = 60 * 1000;
            DefaultRetryPolicy policy;
            // Sets a 60 000 ms timeout, 0 retries and a backoff multiplier of 1.0, so the IP
            // lookup is tried once and waits up to a minute.
            policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
            // The device's public IP is fetched first and sent with the verification request
            Request stringRequest = new StringRequest(Request.Method.GET, com.fennotro.data.ServerSettings.ipLookupUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Coordinates go out with exactly four decimals, for example 19.07598 becomes
                    // "19.0760" and 18.5 becomes "18.5000". DecimalFormat uses the root
                    // locale's symbols.
                    DecimalFormat form = new DecimalFormat();
                    form.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
                    form.setMinimumFractionDigits(4);
                    form.setMaximumFractionDigits(4);
                    // The address is read when the IP reply arrives, not at click time, so edits
                    // made during the lookup are what gets verified.
                    String accountNumber = phonePeRadio.isChecked() ?
                            phonePeUpiInput.getText().toString().trim() + upiSuffixInput.getText().toString().trim() :
                            FormFields.trimmedText(googlePayUpiInput);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile_number", AppUtils.encrypt(senderMobile));
                    params.put("account_number", AppUtils.encrypt(accountNumber));
                    // A UPI verification has no IFSC, so an encrypted empty string is sent in its
                    // place.
                    params.put("ifsc_code", AppUtils.encrypt(""));
                    params.put("bene_name", AppUtils.encrypt("ABC"));
                    params.put("latitude", AppUtils.encrypt(form.format(latitude)));
                    params.put("longitude", AppUtils.encrypt(form.format(longitude)));
                    // The IP body is trimmed because a trailing newline would otherwise be
                    // encrypted into the value.
                    params.put("ip", AppUtils.encrypt(response.trim()));
                    params.put("upi_mode", AppUtils.encrypt("VPA"));
                    params.put("vpa", AppUtils.encrypt(accountNumber));

                    // requestType changes only after the IP lookup succeeds; if the lookup fails,
                    // no verify request is sent and the previous value stays.
                    requestType = REQUEST_VERIFY_UPI;
                    String url = ApiUrls.VERIFY_URL;
                    new ApiRequestTask(INSTPayAddBeneficiary.this, INSTPayAddBeneficiary.this, url, params, INSTPayAddBeneficiary.this, true).send();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On IP failure the user sees a toast and the error is recorded in
                    // Crashlytics; nothing is retried, so the user must tap again.
                    AppUtils.showToast(INSTPayAddBeneficiary.this, "Error fetching IP Address.");
                    FirebaseCrashlytics.getInstance().log("https://checkip.amazonaws.com");
                    FirebaseCrashlytics.getInstance().log("IP Address Error");
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            });

            // The request is added to the shared queue and runs off the main thread; its listeners
            // are called back on the main thread.
            stringRequest.setRetryPolicy(policy);
            queue.add(stringRequest);
        }
    }

    /**
     * Applies the same bank checks as onAddClick, leaving out name and mobile, because a
     * successful verify fills in the account holder's name. It then fetches the IP and sends the
     * verify request in the same two steps as the UPI flow.
     */
    public void onVerifyClick(View view) {
        if( longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0){
            showEnableLocationDialog();
        } else if (FormFields.trimmedTextEquals(bankAutoComplete, "")) {
            bankAutoComplete.setError(getResources().getString(R.string.please_enter_beneficiary_bank));
            bankAutoComplete.requestFocus();
        } else if(!isBankInList(FormFields.trimmedText(bankAutoComplete),bankList)) {
            bankAutoComplete.setError(getResources().getString(R.string.please_enter_valid_beneficiary_bank));
            bankAutoComplete.requestFocus();
        } else if(FormFields.trimmedTextEquals(ifscInput, "")) {
            ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
            ifscInput.requestFocus();
        } else if(FormFields.trimmedLength(ifscInput) < 11) {
            ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            ifscInput.requestFocus();
        } else if(FormFields.trimmedTextEquals(accountNumberInput, "")) {
            accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
            accountNumberInput.requestFocus();
        } else {
            RequestQueue queue = getIpQueue();

            int socketTimeout = 60 * 1000;
            DefaultRetryPolicy policy;
            policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
            // The device's public IP is fetched first and sent with the verification request
            Request stringRequest = new StringRequest(Request.Method.GET, com.fennotro.data.ServerSettings.ipLookupUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Uses the same fixed four-decimal, root-locale formatting as the UPI flow;
                    // for example, a latitude of 12.9 is sent as "12.9000".
                    DecimalFormat form = new DecimalFormat();
                    form.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
                    form.setMinimumFractionDigits(4);
                    form.setMaximumFractionDigits(4);

                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile_number", AppUtils.encrypt(senderMobile));
                    FormFields.putEncryptedText(accountNumberInput, params, "account_number");
                    params.put("ifsc_code", AppUtils.encrypt(ifscInput.getText().toString().trim()));
                    params.put("bene_name", AppUtils.encrypt("ABC"));
                    params.put("latitude", AppUtils.encrypt(form.format(latitude)));
                    params.put("longitude", AppUtils.encrypt(form.format(longitude)));
                    params.put("ip", AppUtils.encrypt(response.trim()));
                    // The bank name and IFSC are read when the IP reply arrives, so they reflect
                    // the fields at that moment.
                    params.put("bank", AppUtils.encrypt(bankAutoComplete.getText().toString().trim()));

                    requestType = REQUEST_VERIFY;
                    String url = ApiUrls.VERIFY_URL;
                    new ApiRequestTask(INSTPayAddBeneficiary.this, INSTPayAddBeneficiary.this, url, params, INSTPayAddBeneficiary.this, true).send();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.showToast(INSTPayAddBeneficiary.this, "Error fetching IP Address.");
                    FirebaseCrashlytics.getInstance().log("https://checkip.amazonaws.com");
                    FirebaseCrashlytics.getInstance().log("IP Address Error");
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            });

            stringRequest.setRetryPolicy(policy);
            queue.add(stringRequest);
        }
    }

    /**
     * Code 100 is the one passed to startResolutionForResult in fetchLocation. If the user
     * accepts, the location fetch runs again; if the user declines, the enable-location dialog
     * returns. Other result codes are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    fetchLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    showEnableLocationDialog();
                    break;
            }
        }
    }

    /**
     * An empty grantResults array, which occurs when the request is interrupted, is handled as a
     * denial and brings back the enable-location dialog.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation();
            } else {
                showEnableLocationDialog();
            }
        }
    }

    /**
     * Error replies are dropped without a message. Every other reply is parsed according to
     * requestType, which holds the kind of the most recently sent request.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if (isError) {
            return;
        }
        if(requestType.compareTo(REQUEST_BANK_LIST) == 0) {
            // The list is replaced before parsing, so a non-"1" status or a bad body leaves it
            // empty and every bank entry fails validation.
            bankList = new ArrayList<>();
            try {
                JSONObject mainObject = new JSONObject(result);
                if (mainObject.getString("status").equals("1")) {
                    JSONArray jsonArray = mainObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String bankName = object.getString("bank_name");
                        String ifscCode = object.getString("branch_ifsc");
                        BankBranch b = new BankBranch(bankName, ifscCode);
                        bankList.add(b);
                    }
                } else {
                    String message = mainObject.getString("message");
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayAdapter<BankBranch> bankBranchArrayAdapter = new ArrayAdapter(this, R.layout.list_item, R.id.txt, bankList);
            bankAutoComplete.setAdapter(bankBranchArrayAdapter);
            // The dropdown appears only after 3 characters have been typed.
            bankAutoComplete.setThreshold(3);
            bankAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position refers to the adapter's filtered rows, so the item is read from
                    // the adapter rather than from bankList.
                    final BankBranch item = (BankBranch) bankAutoComplete.getAdapter().getItem(position);
                    ifscInput.setText(item.ifscCode);
                    bankIdView.setText(item.bankId);
                }
            });
        } else if(requestType.compareTo(REQUEST_ADD) == 0){
            // The add reply may be a bare "1" or "2" instead of JSON; anything else is parsed as a
            // JSON object.
            if(result.equals("1")) {
                AppUtils.showToast(this, getResources().getString(R.string.beneficiary_added_successfully));
                Intent intent = new Intent(this, INSTPayBeneficiaries.class);
                // RESULT_OK with this intent goes back to the caller before the screen closes.
                setResult(RESULT_OK, intent);
                finish();
            } else if(result.equals("2")) {
                AppUtils.showToast(this, getResources().getString(R.string.failed_to_add_beneficiary));
            } else {
                try {
                    JSONObject mainObject = new JSONObject(result);
                    String status = mainObject.getString("status");
                    String message = mainObject.getString("message");
                    // The server message is shown whatever the status is.
                    AppUtils.showToast(this, message);
                    if(status.equals("1")) {
                        JSONObject jsonObject = mainObject.getJSONObject("data");
                        JSONObject remitterObject = jsonObject.getJSONObject("remitter");
                        String id = remitterObject.getString("id");

                        JSONObject beneficiaryObject = jsonObject.getJSONObject("beneficiary");
                        String benStatus = beneficiaryObject.getString("status");
                        // The screen closes only when the beneficiary status is "1"; any other
                        // status leaves the form open.
                        if (benStatus.equals("1")) {
                            Intent intent = new Intent(this, INSTPayBeneficiaries.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (benStatus.equals("0")) {

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if(requestType.compareTo(REQUEST_VERIFY) == 0) {
            try {
                JSONObject mainObject = new JSONObject(result);
                String status = mainObject.getString("status");
                String message = mainObject.getString("message");
                // On status "1", a dialog shows the returned holder name beside the entered bank,
                // IFSC and account number; OK copies the name into beneficiaryNameInput.
                if (status.equals("1")) {
                    String accountHolderName = mainObject.getString("name");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    final LayoutInflater inflater = LayoutInflater.from(this);
                    // The view is inflated without a parent because the dialog gives it one
                    // through setView.
                    @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.verify_account_dialog, null);
                    TextView messageText =  dialogView.findViewById(R.id.tvMessage);
                    TextView accountHolderNameText = dialogView.findViewById(R.id.tvAccountHolderName);
                    TextView bankNameText = dialogView.findViewById(R.id.tvBank);
                    TextView ifscCodeText = dialogView.findViewById(R.id.tvIFSCCode);
                    TextView accountNumberText = dialogView.findViewById(R.id.tvAccountNumber);
                    Button okBtn = dialogView.findViewById(R.id.btnOK);
                    accountHolderNameText.setText(accountHolderName);
                    messageText.setText(message);
                    bankNameText.setText(bankAutoComplete.getText().toString().trim());
                    ifscCodeText.setText(ifscInput.getText().toString().trim());
                    accountNumberText.setText(accountNumberInput.getText().toString().trim());
                    builder.setView(dialogView);
                    // Since the dialog cannot be cancelled, only the OK button dismisses it.
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    okBtn.setOnClickListener(v -> {
                        beneficiaryNameInput.setText(accountHolderName);
                        ViewUtils.applyStyle(beneficiaryNameInput);
                        dialog.dismiss();
                    });

                    ViewUtils.applyStyle(okBtn);
                } else {
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else if(requestType.compareTo(REQUEST_VERIFY_UPI) == 0) {
            try {
                JSONObject mainObject = new JSONObject(result);
                String status = mainObject.getString("status");
                String message = mainObject.getString("message");
                if (status.equals("1")) {
                    String accountHolderName = mainObject.getString("name");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    final LayoutInflater inflater = LayoutInflater.from(this);
                    @SuppressLint("InflateParams") final View dialogView = inflater.inflate(R.layout.verify_account_dialog, null);
                    TextView messageText =  dialogView.findViewById(R.id.tvMessage);
                    TextView accountHolderNameText = dialogView.findViewById(R.id.tvAccountHolderName);
                    TextView mobileNumberText = dialogView.findViewById(R.id.tvAccountNumber);
                    TextView accountHolderNameLabelText = dialogView.findViewById(R.id.tvAcHolderNameLabel);
                    TextView mobileNumberLabelText = dialogView.findViewById(R.id.tvAccountNumberLabel);
                    Button okBtn = dialogView.findViewById(R.id.btnOK);

                    // These locals are rows inside the dialog and hide the form's bankLayout field
                    // within this block.
                    LinearLayout bankLayout = dialogView.findViewById(R.id.bankLayout);
                    LinearLayout ifscLayout = dialogView.findViewById(R.id.ifscLayout);

                    accountHolderNameText.setText(accountHolderName);
                    messageText.setText(message);

                    // The address is rebuilt from the fields as they are now, using the same
                    // phonePeRadio rule as the request.
                    String accountNumber = phonePeRadio.isChecked() ?
                            phonePeUpiInput.getText().toString().trim() + upiSuffixInput.getText().toString().trim() :
                            googlePayUpiInput.getText().toString().trim();
                    mobileNumberText.setText(accountNumber);

                    accountHolderNameLabelText.setText(R.string.account_name);
                    mobileNumberLabelText.setText(R.string.upi);

                    bankLayout.setVisibility(View.GONE);
                    ifscLayout.setVisibility(View.GONE);

                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    okBtn.setOnClickListener(v -> {
                        upiAccountNameInput.setText(accountHolderName);
                        ViewUtils.applyStyle(upiAccountNameInput);
                        dialog.dismiss();
                    });

                    ViewUtils.applyStyle(okBtn);
                } else {
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the location callback in case no fix ever arrived, and stops the IP queue's
     * dispatchers so no further IP lookups are dispatched.
     */
    @Override
    protected void onDestroy() {
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        if (ipQueue != null) {
            ipQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
