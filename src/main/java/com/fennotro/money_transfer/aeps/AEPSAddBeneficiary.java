/*
 * Screen for entering a bank-account or UPI beneficiary, checking it with the server, and then
 * adding it or, when opened with an existing beneficiary, updating it. onCreate binds the form,
 * asks for the bank list and pre-fills from the intent; onAddClick validates and sends the add or
 * update, and each of the two verify handlers first needs a location fix, then fetches an IP
 * address string, then sends a verify request. Every server reply arrives in onResult, which
 * chooses how to parse it from requestType, the field each sender sets just before sending. The
 * location fix comes from a chain of showEnableLocationDialog, the permission result, a settings
 * check and a one-shot update that stores latitude and longitude for the verify calls. A
 * successful add or update closes the screen with RESULT_OK.
 */
package com.fennotro.money_transfer.aeps;

import com.fennotro.data.IgnoreResultListener;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennotro.data.DeviceChecks;
import com.fennotro.data.FormFields;
import androidx.annotation.NonNull;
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
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiResponseHandler;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ClientAdapter;
import com.fennotro.data.ItemListCallback;
import com.fennotro.data.Option;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import app.aeps.listeners.BeneficiaryAltFieldUpdater;
import app.aeps.listeners.BeneficiaryFieldUpdater;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnSuccessListener;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.android.volley.toolbox.StringRequest;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

/**
 * Acts as its own ResponseListener, so each ApiRequestTask reply built with this activity lands in
 * onResult, and as an ItemListCallback, so a bank list can also arrive through onItemsLoaded.
 */
public class AEPSAddBeneficiary extends AppCompatActivity implements ResponseListener, ItemListCallback {

    public TextInputEditText beneficiaryNameInput, ifscInput, accountNumberInput, upiHolderNameInput, upiIdInput;
    public TextView bankIdText;
    public AutoCompleteTextView bankNameInput;
    public Button addButton;
    /**
     * Holds which kind of request was sent last; onResult reads it to decide how to parse a reply,
     * so each sender must set it before sending. It starts at 0, which matches none of the action
     * codes below.
     */
    public Integer requestType = 0;
    /**
     * Action codes compared with requestType in onResult; they are boxed Integers, and compareTo
     * compares their values.
     */
    public final Integer ACTION_LOAD_BANKS = 1, ACTION_ADD_BENEFICIARY = 2, ACTION_VERIFY_BANK = 3, ACTION_VERIFY_UPI = 4;
    /**
     * Bank suggestions for the bank field. onAddClick accepts a typed bank only if it matches the
     * name of one entry here, so while this list is empty no bank passes validation.
     */
    public ArrayList<Option> bankList = new ArrayList<>();
    /**
     * Set only from the launching intent; onAddClick reads its id when isUpdate is true.
     */
    public AEPSBeneficiary beneficiary;
    public Boolean isUpdate = false;
    public RadioGroup radioGroup;
    public LinearLayout bankLayout, upiLayout, bankVerifyLayout, upiVerifyLayout;
    public RadioButton bankRadioButton, upiRadioButton;
    /**
     * Created anew on each requestLocationUpdates call; onDestroy uses the latest client and
     * callback to stop updates.
     */
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;
    /**
     * Last location fix. The pair 0.0, 0.0 counts as no fix yet, so both verify buttons open the
     * location prompt until onLocationResult stores a position; a real fix at exactly 0,0 would
     * also count as none.
     */
    public Double latitude = 0.0, longitude = 0.0;
    /**
     * Request code for the fine-location permission prompt, matched again in
     * onRequestPermissionsResult.
     */
    public final Integer LOCATION_PERMISSION_REQUEST_CODE = 101;
    public TextInputLayout beneficiaryNameLayout, upiHolderNameLayout;

    /**
     * Error replies are ignored entirely. Otherwise the body is read according to requestType, so
     * a reply is parsed as whatever kind of request last set that field.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if(!isError) {
            if(requestType.compareTo(ACTION_ADD_BENEFICIARY) == 0) {
                // The add or update endpoints may answer with a bare "1" or "2": "1" shows the
                // success toast and closes the screen with RESULT_OK, while "2" only shows the
                // failure toast and leaves the form open for another try.
                if(result.equals("1")) {
                    if(isUpdate) {
                        AppUtils.showToast(this, getResources().getString(R.string.beneficiary_updated_successfully));
                    } else {
                        AppUtils.showToast(this, getResources().getString(R.string.beneficiary_added_successfully));
                    }

                    Intent intent = new Intent(this, AEPSBeneficiaries.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if(result.equals("2")) {
                    if(isUpdate) {
                        AppUtils.showToast(this, getResources().getString(R.string.failed_to_update_beneficiary));
                    } else {
                        AppUtils.showToast(this, getResources().getString(R.string.failed_to_add_beneficiary));
                    }
                } else {
                    // Any other body is read as JSON with status and message; the message is
                    // always shown, and the screen closes only when status is "1". A body that is
                    // not such JSON is only printed, with no toast.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, message);

                        if(status.equals("1")) {
                            Intent intent = new Intent(this, AEPSBeneficiaries.class);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if(requestType.compareTo(ACTION_LOAD_BANKS) == 0) {
                // The list is reset before parsing, so a failed or non-"1" reply leaves it empty,
                // and the adapter below is still attached, offering no suggestions.
                bankList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");

                    if(status.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String id = object.getString("bank_name");
                            String name = object.getString("branch_ifsc");

                            // Each row's bank_name and branch_ifsc strings are turned into one
                            // Option for the suggestion list.
                            Option row = new Option(id, name, 0);
                            bankList.add(row);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayAdapter<Option> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
                bankNameInput.setAdapter(adapter);
                // Suggestions appear only after three characters have been typed.
                bankNameInput.setThreshold(3);
                // The pick is looked up through the adapter by position, so the Option comes from
                // the filtered list the user saw; its id fills bankIdText and its value fills the
                // IFSC field.
                bankNameInput.setOnItemClickListener((parent, view, position, id) -> {
                    Option selectedOption = (Option) bankNameInput.getAdapter().getItem(position);
                    bankIdText.setText(selectedOption.id);
                    ifscInput.setText(selectedOption.value);
                });
            } else if(requestType.compareTo(ACTION_VERIFY_BANK) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // On status "1" the server's beneficiary name is shown in a dialog next to the
                    // bank, IFSC and account number read back from the form, so the user can
                    // compare them. Back and outside taps cannot dismiss it; only its OK button
                    // can.
                    if(status.equals("1")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String beneName = dataObject.getString("bene_name");

                        AlertDialog.Builder builder = new AlertDialog.Builder(AEPSAddBeneficiary.this);
                        builder.setCancelable(false);

                        LayoutInflater factory = LayoutInflater.from(this);
                        final View view = factory.inflate(R.layout.verify_account_dialog, null);

                        TextView tvMessage = view.findViewById(R.id.tvMessage);
                        TextView tvBeneficiaryName = view.findViewById(R.id.tvAccountHolderName);
                        TextView tvBank = view.findViewById(R.id.tvBank);
                        TextView tvIFSC = view.findViewById(R.id.tvIFSCCode);
                        TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
                        Button btnOK = view.findViewById(R.id.btnOK);

                        tvBeneficiaryName.setText(beneName);
                        tvMessage.setText(message);
                        tvBank.setText(bankNameInput.getText().toString().trim());
                        tvIFSC.setText(ifscInput.getText().toString().trim());
                        tvAccountNumber.setText(accountNumberInput.getText().toString().trim());

                        builder.setView(view);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        // The OK handler receives the dialog and the verified name; what it writes
                        // back is decided inside BeneficiaryFieldUpdater.
                        btnOK.setOnClickListener(new BeneficiaryFieldUpdater(this, alertDialog, beneName));
                        ViewUtils.preventDoubleClick(btnOK);
                    } else {
                        // A non-"1" status only shows the server message, and the form stays as it
                        // was.
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(requestType.compareTo(ACTION_VERIFY_UPI) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Uses the same dialog layout as the bank check, relabelled for UPI: the
                    // account row shows the UPI ID and the bank and IFSC rows are hidden.
                    if(status.equals("1")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String beneName = dataObject.getString("bene_name");

                        AlertDialog.Builder builder = new AlertDialog.Builder(AEPSAddBeneficiary.this);
                        builder.setCancelable(false);

                        LayoutInflater factory = LayoutInflater.from(this);
                        final View view = factory.inflate(R.layout.verify_account_dialog, null);

                        TextView tvMessage = view.findViewById(R.id.tvMessage);
                        TextView tvBeneficiaryName = view.findViewById(R.id.tvAccountHolderName);
                        TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
                        TextView tvAcHolderNameLabel = view.findViewById(R.id.tvAcHolderNameLabel);
                        TextView tvAccountNumberLabel = view.findViewById(R.id.tvAccountNumberLabel);
                        Button btnOK = view.findViewById(R.id.btnOK);
                        // These locals shadow the activity's bankLayout field. They are rows
                        // inside the dialog view, so hiding them leaves the form itself untouched.
                        LinearLayout bankLayout = view.findViewById(R.id.bankLayout);
                        LinearLayout ifscLayout = view.findViewById(R.id.ifscLayout);

                        tvBeneficiaryName.setText(beneName);
                        tvMessage.setText(message);
                        tvAccountNumber.setText(upiIdInput.getText().toString().trim());
                        tvAcHolderNameLabel.setText(R.string.account_holder_name);
                        tvAccountNumberLabel.setText(R.string.upi);

                        bankLayout.setVisibility(View.GONE);
                        ifscLayout.setVisibility(View.GONE);

                        builder.setView(view);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        // Uses BeneficiaryAltFieldUpdater instead of the bank variant, with the
                        // same dialog and name.
                        btnOK.setOnClickListener(new BeneficiaryAltFieldUpdater(this, alertDialog, beneName));
                        ViewUtils.preventDoubleClick(btnOK);
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gets one location fix by checking the device's location settings first and starting updates
     * only when that check passes. Every caller in this class reaches it only after fine-location
     * permission has been seen as granted, either directly or through the settings screen that an
     * earlier call opened.
     */
    @SuppressLint("MissingPermission")
    public final void requestLocationUpdates() {
        fusedLocationClient = new FusedLocationProviderClient(this);
        SettingsClient settingsClient = new SettingsClient(this);

        // The callback unregisters itself on its first result, so at most one fix is stored per
        // call; a null location leaves the old coordinates in place and shows a toast.
        locationCallback = new LocationCallback() {
            @Override
            public final void onLocationResult(@NonNull LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                fusedLocationClient.removeLocationUpdates(this).addOnCompleteListener(AEPSAddBeneficiary.this, new IgnoreResultListener());

                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(AEPSAddBeneficiary.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest locationRequest = DeviceChecks.newLocationRequest();
        // 100 is the location library's high-accuracy priority value.
        locationRequest.setPriority(100);

        // The settings check covers this single request; its task reports success or failure to
        // the two listeners below.
        Task task = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(locationRequest), false, false, settingsClient);

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public final void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Updates are delivered on the calling thread's looper. Every caller here runs on
                // the main thread, because they are a dialog click, a permission result or an
                // activity result.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public final void onFailure(@NonNull Exception e) {
                // A resolvable settings problem opens the system dialog with request code 100,
                // whose answer comes back in onActivityResult; if no change is possible, a toast
                // says GPS is off. Other status codes are ignored.
                switch (((ApiException) e).getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(AEPSAddBeneficiary.this, 100);
                        } catch (IntentSender.SendIntentException ex) {
                            AppUtils.showToast(AEPSAddBeneficiary.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showToast(AEPSAddBeneficiary.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Entry point of the location flow: a non-cancellable prompt whose single button either asks
     * for the permission or, if it is already granted, starts requestLocationUpdates. Declining
     * the permission or the settings change leads back here, so the prompt repeats until a fix is
     * obtained or the user leaves.
     */
    public final void showEnableLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, (dialog, which) -> {
            // Whether or not a rationale is due, the same one-permission request is made, and its
            // answer arrives in onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST_CODE.
            if (ContextCompat.checkSelfPermission(AEPSAddBeneficiary.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
                    ActivityCompat.requestPermissions(this, permissions, LOCATION_PERMISSION_REQUEST_CODE);
                } else {
                    String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
                    ActivityCompat.requestPermissions(this, permissions, LOCATION_PERMISSION_REQUEST_CODE);
                }
            } else {
                requestLocationUpdates();
            }
        });
        Dialog dialog = builder.create();
        // A failure to show is printed and not rethrown, so the prompt is then simply absent.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the fields of the selected mode, flags only the first problem found and focuses
     * it; if all checks pass, it sends an add or update request whose reply onResult handles as
     * ACTION_ADD_BENEFICIARY. Every branch that sets cancel also sets focusView, so requestFocus
     * below never gets a null view.
     */
    public void onAddClick(View view) {
        View focusView = null;
        Boolean cancel = false;

        if(bankRadioButton.isChecked() && FormFields.trimmedTextEquals(beneficiaryNameInput, "")) {
            cancel = true;
            beneficiaryNameInput.setError(getResources().getString((R.string.please_enter_beneficiary_name)));
            focusView = beneficiaryNameInput;
        } else if(bankRadioButton.isChecked() && FormFields.trimmedTextEquals(bankNameInput, "")) {
            cancel = true;
            bankNameInput.setError(getResources().getString((R.string.please_enter_bank)));
            focusView = bankNameInput;
        } else {
            // A typed bank must equal, after trimming and with case counted, the trimmed name of
            // some entry in bankList; free text that matches no suggestion is rejected.
            if(bankRadioButton.isChecked()) {
                String chosenBankitem = FormFields.trimmedText(bankNameInput);
                ArrayList<Option> bankList = this.bankList;

                Boolean isFound = false;
                for (int index = 0; index < bankList.size(); index++) {
                    String bankName = bankList.get(index).name.trim();
                    if(bankName.equals(chosenBankitem))
                    {
                        isFound = true;
                    }
                }

                if(!isFound) {
                    cancel = true;
                    bankNameInput.setError(getResources().getString((R.string.please_enter_valid_bank)));
                    focusView = bankNameInput;
                }
            }

            // Bank mode checks, in order, IFSC empty, IFSC shorter than 11 and account number
            // empty; UPI mode checks the UPI ID, then the holder name. Because the IFSC field is
            // capped at 11 characters in onCreate, a bank IFSC passes only at exactly 11 trimmed
            // characters.
            if(!cancel) {
                if (bankRadioButton.isChecked() && FormFields.trimmedTextEquals(ifscInput, "")) {
                    cancel = true;
                    ifscInput.setError(getResources().getString((R.string.please_enter_ifsc_code)));
                    focusView = ifscInput;
                } else if (bankRadioButton.isChecked() && FormFields.trimmedLength(ifscInput) < 11) {
                    cancel = true;
                    ifscInput.setError(getResources().getString((R.string.please_enter_valid_ifsc_code)));
                    focusView = ifscInput;
                } else if (bankRadioButton.isChecked() && FormFields.trimmedTextEquals(accountNumberInput, "")) {
                    cancel = true;
                    accountNumberInput.setError(getResources().getString((R.string.please_enter_account_number)));
                    focusView = accountNumberInput;
                } else if (upiRadioButton.isChecked() && FormFields.trimmedTextEquals(upiIdInput, "")) {
                    cancel = true;
                    upiIdInput.setError(getResources().getString((R.string.please_enter_upi_id)));
                    focusView = upiIdInput;
                } else if (upiRadioButton.isChecked() && FormFields.trimmedTextEquals(upiHolderNameInput, "")) {
                    cancel = true;
                    upiHolderNameInput.setError(getResources().getString((R.string.please_enter_account_holder_name)));
                    focusView = upiHolderNameInput;
                }
            }
        }

        if(cancel) {
            focusView.requestFocus();
        } else {
            // Set before sending, so that the reply is parsed as an add or update result.
            requestType = ACTION_ADD_BENEFICIARY;
            HashMap<String, String> params = new HashMap<>();

            // Bank mode sends the mobile number, bank name, account number, IFSC and name; UPI
            // mode sends the UPI ID in account_number and the holder name in bene_name. Every
            // value passes through AppUtils.encrypt or FormFields.putEncryptedText.
            if (bankRadioButton.isChecked()) {
                params.put("mobile_number", AppUtils.encrypt(AppUtils.currentUser.getMobile()));
                params.put("bank_name", AppUtils.encrypt(bankNameInput.getText().toString().trim()));
                FormFields.putEncryptedText(accountNumberInput, params, "account_number");
                FormFields.putEncryptedText(ifscInput, params, "ifsc");
                FormFields.putEncryptedText(beneficiaryNameInput, params, "bene_name");
            } else {
                FormFields.putEncryptedText(upiIdInput, params, "account_number");
                FormFields.putEncryptedText(upiHolderNameInput, params, "bene_name");
            }

            String url;
            // An update adds the stored beneficiary's id and targets UPDATE_BENEFICIARY, and a new
            // entry targets ADD_BENEFICIARY. Both share the same reply handling, with isUpdate
            // choosing the toast wording.
            if (isUpdate) {
                params.put("id", AppUtils.encrypt(beneficiary.getBeneficiary_id()));
                url = ApiUrls.UPDATE_BENEFICIARY;
            } else {
                url = ApiUrls.ADD_BENEFICIARY;
            }

            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, url, params, this, true);
            apiRequestTask.send();
        }
    }

    /**
     * Needs a location fix first. With one, it checks IFSC and account number as onAddClick does,
     * then fetches an IP address string from ServerSettings.ipLookupUrl(), and builds and sends
     * the verify request only inside that response, so a failed lookup means no verify call is
     * made.
     */
    public void onBankVerifyClick(View view) {
        if (latitude.compareTo(0.0) == 0 && longitude.compareTo(0.0) == 0) {
            showEnableLocationDialog();
        } else {
            if (FormFields.trimmedTextEquals(ifscInput, "")) {
                ifscInput.setError(getResources().getString(R.string.please_enter_ifsc_code));
                ifscInput.requestFocus();
            } else if (FormFields.trimmedLength(ifscInput) < 11) {
                ifscInput.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
                ifscInput.requestFocus();
            } else if (FormFields.trimmedTextEquals(accountNumberInput, "")) {
                accountNumberInput.setError(getResources().getString(R.string.please_enter_account_number));
                accountNumberInput.requestFocus();
            } else {
                // Instantiate the RequestQueue.
                RequestQueue queue = ClientAdapter.getInstance(getApplicationContext()).initClient();

                // Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, com.fennotro.data.ServerSettings.ipLookupUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String ipAdress) {
                                // The coordinates are sent with exactly four decimals, for example
                                // 19.07609 becomes "19.0761". The format uses US symbols, so the
                                // decimal separator is always a dot whatever the device locale.
                                DecimalFormat decimalFormat = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US));
                                // Grouping in the pattern never shows, since coordinate magnitudes
                                // stay below 1000; a negative value keeps its sign, so -22.5 is
                                // sent as -22.5000.
                                decimalFormat.setMinimumFractionDigits(4);
                                decimalFormat.setMaximumFractionDigits(4);

                                HashMap<String, String> params = new HashMap<>();
                                FormFields.putEncryptedText(accountNumberInput, params, "account_number");
                                params.put("ifsc_code", AppUtils.encrypt(ifscInput.getText().toString().trim()));
                                params.put("bene_name", AppUtils.encrypt("ABC"));
                                // The coordinates are the last fix stored by onLocationResult, not
                                // a fresh reading taken for this request.
                                params.put("latitude", AppUtils.encrypt(decimalFormat.format(latitude)));
                                params.put("longitude", AppUtils.encrypt(decimalFormat.format(longitude)));
                                // The lookup body is trimmed so that a trailing newline is not
                                // sent as part of the address.
                                params.put("ip", AppUtils.encrypt(ipAdress.trim()));

                                // requestType is set only now, when the IP reply arrives and just
                                // before the verify request goes out; onResult then shows the bank
                                // verification dialog.
                                requestType = ACTION_VERIFY_BANK;
                                ApiRequestTask apiRequestTask = new ApiRequestTask(AEPSAddBeneficiary.this, AEPSAddBeneficiary.this, ApiUrls.VERIFY_BENEFICIARY, params, AEPSAddBeneficiary.this, true);
                                apiRequestTask.send();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed lookup leads only to a toast and a Crashlytics record; no
                        // verify request is sent, and the user can tap again.
                        AppUtils.showToast(AEPSAddBeneficiary.this, "Error fetching IP Address.");

                        FirebaseCrashlytics.getInstance().log("https://checkip.amazonaws.com");
                        FirebaseCrashlytics.getInstance().log("IP Address Error");
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                });

                // 60-second timeout with zero retries, so a single slow or failed lookup goes
                // straight to the error listener; the 1.0 backoff multiplier has no effect without
                // retries.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1.0F));
                queue.add(stringRequest);
            }
        }
    }

    /**
     * Same flow as onBankVerifyClick, applied to a UPI ID: a location fix, a non-empty UPI ID, the
     * IP lookup, and then a verify request to the same endpoint marked as ACTION_VERIFY_UPI.
     */
    public void onUPIVerifyClick(View view) {
        if (latitude.compareTo(0.0) == 0 && longitude.compareTo(0.0) == 0) {
            showEnableLocationDialog();
        } else {
            if (FormFields.trimmedTextEquals(upiIdInput, "")) {
                upiIdInput.setError(getResources().getString(R.string.please_enter_upi_id));
                upiIdInput.requestFocus();
            } else {
                // Instantiate the RequestQueue.
                RequestQueue queue = ClientAdapter.getInstance(getApplicationContext()).initClient();

                // Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, com.fennotro.data.ServerSettings.ipLookupUrl(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String ipAdress) {
                                // Same four-decimal, dot-separated coordinate format as the bank
                                // path.
                                DecimalFormat decimalFormat = new DecimalFormat("#,##0.###", DecimalFormatSymbols.getInstance(Locale.US));
                                decimalFormat.setMinimumFractionDigits(4);
                                decimalFormat.setMaximumFractionDigits(4);

                                String accountNumber = FormFields.trimmedText(upiIdInput);
                                HashMap<String, String> params = new HashMap<>();
                                // The UPI ID travels in account_number and the IFSC slot is sent
                                // empty, because the same endpoint and field names serve both
                                // modes.
                                params.put("account_number", AppUtils.encrypt(accountNumber));
                                params.put("ifsc_code", AppUtils.encrypt(""));
                                params.put("bene_name", AppUtils.encrypt("ABC"));
                                params.put("latitude", AppUtils.encrypt(decimalFormat.format(latitude)));
                                params.put("longitude", AppUtils.encrypt(decimalFormat.format(longitude)));
                                params.put("ip", AppUtils.encrypt(ipAdress.trim()));

                                requestType = ACTION_VERIFY_UPI;
                                ApiRequestTask apiRequestTask = new ApiRequestTask(AEPSAddBeneficiary.this, AEPSAddBeneficiary.this, ApiUrls.VERIFY_BENEFICIARY, params, AEPSAddBeneficiary.this, true);
                                apiRequestTask.send();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.showToast(AEPSAddBeneficiary.this, "Error fetching IP Address.");

                        FirebaseCrashlytics.getInstance().log("https://checkip.amazonaws.com");
                        FirebaseCrashlytics.getInstance().log("IP Address Error");
                        FirebaseCrashlytics.getInstance().recordException(error);
                    }
                });

                // Same single-attempt, 60-second policy as the bank lookup.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1.0F));
                queue.add(stringRequest);

            }
        }
    }

    /**
     * Second way of receiving the bank list, which replaces bankList and the adapter entirely.
     * Unlike the ACTION_LOAD_BANKS branch in onResult, a pick here sets only bankIdText and leaves
     * the IFSC field as it is.
     */
    @Override
    public final void onItemsLoaded(ArrayList<Option> items) {
        bankList = items;
        ArrayAdapter<Option> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
        bankNameInput.setAdapter(adapter);
        bankNameInput.setThreshold(3);
        bankNameInput.setOnItemClickListener((parent, view, position, id) -> {
            Option selectedOption = (Option) bankNameInput.getAdapter().getItem(position);
            bankIdText.setText(selectedOption.id);
        });
    }

    /**
     * Request code 100 is the one passed to startResolutionForResult in requestLocationUpdates.
     * Accepting the settings change restarts the fix request, and cancelling returns to the
     * location prompt; other result codes do nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) { // location intent
            switch (resultCode) {
                case AppCompatActivity.RESULT_OK:
                    requestLocationUpdates();
                    break;
                case AppCompatActivity.RESULT_CANCELED:
                    showEnableLocationDialog();
                    break;
            }
        }
    }

    /**
     * Binds the views and starts in bank mode, with the UPI section, the radio group and both
     * verify sections hidden. It then caps the IFSC field, starts the bank list request and, when
     * launched with a beneficiary, pre-fills the form.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_add_beneficiary);
        getSupportActionBar().setTitle((R.string.add_beneficiary));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        ifscInput = findViewById(R.id.txtIFSCCode);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        bankNameInput = findViewById(R.id.txtBeneficiaryBank);
        addButton = findViewById(R.id.btnAdd);
        bankIdText = findViewById(R.id.txtBankID);
        radioGroup = findViewById(R.id.radioGroup);
        bankLayout = findViewById(R.id.bankLayout);
        upiLayout = findViewById(R.id.upiLayout);
        bankRadioButton = findViewById(R.id.rbBankAccount);
        upiRadioButton = findViewById(R.id.rbUPI);
        upiHolderNameInput = findViewById(R.id.txtUPIAccountHolderName);
        upiIdInput = findViewById(R.id.txtUPIID);
        bankVerifyLayout = findViewById(R.id.bankVerifyLayout);
        upiVerifyLayout = findViewById(R.id.upiVerifyLayout);
        beneficiaryNameLayout = findViewById(R.id.txtIpBeneficiaryName);
        upiHolderNameLayout = findViewById(R.id.txtIpUPIAccountHolderName);

        upiLayout.setVisibility(View.GONE);
        radioGroup.setVisibility(View.GONE);
        bankVerifyLayout.setVisibility(View.GONE);
        upiVerifyLayout.setVisibility(View.GONE);

        // Only the bank button drives which section shows; checking the UPI button changes the
        // layouts only through the bank button becoming unchecked.
        bankRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) {
                bankLayout.setVisibility(View.VISIBLE);
                upiLayout.setVisibility(View.GONE);
            } else {
                bankLayout.setVisibility(View.GONE);
                upiLayout.setVisibility(View.VISIBLE);
            }
        });

        // AllCaps upper-cases typed IFSC letters, and LengthFilter stops input at 11 characters,
        // the full length that onAddClick and onBankVerifyClick then require.
        ifscInput.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        HashMap<String, String> params = new HashMap<>();
        // Sent with empty params and without changing requestType, which is still 0 at this point.
        ApiResponseHandler apiResponseHandler = new ApiResponseHandler(this, this, ApiUrls.BANK_LIST, params, this, true, 0);
        apiResponseHandler.execute();

        ViewUtils.preventDoubleClick(addButton);

        Intent intent = getIntent();
        // Pre-fill happens only when both extras are present. A bank name that is empty or the
        // text "null" marks a UPI beneficiary, whose name and account number go into the UPI
        // fields.
        if(intent.hasExtra("Beneficiary") && intent.hasExtra("isUpdate")) {
            beneficiary = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            isUpdate = intent.getBooleanExtra("isUpdate", false);

            if(!beneficiary.getBank_name().equals("null") && !beneficiary.getBank_name().equals("")) {
                beneficiaryNameInput.setText(beneficiary.getBeneficiary_name());
                ifscInput.setText(beneficiary.getIfsc_code());
                accountNumberInput.setText(beneficiary.getAccount_number());
                bankNameInput.setText(beneficiary.getBank_name());
                bankIdText.setText(beneficiary.getBank_id());
            } else {
                upiHolderNameInput.setText(beneficiary.getBeneficiary_name());
                upiIdInput.setText(beneficiary.getAccount_number());
                // If both buttons belong to the radio group, this unchecks the bank button, whose
                // listener then hides the bank section and shows the UPI one.
                upiRadioButton.setChecked(true);
            }

            // Edit mode changes the title and button text and keeps the mode switch hidden, so the
            // radio group offers no way to change the beneficiary's type.
            if(isUpdate) {
                getSupportActionBar().setTitle((R.string.edit_beneficiary));
                addButton.setText(R.string.update);
                radioGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the location permission code is handled. A grant starts the fix request, while a denial
     * or an empty result, as when the prompt is interrupted, shows the location prompt again.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdates();
            } else {
                showEnableLocationDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both fields stay null until requestLocationUpdates runs; if no fix has arrived yet, this
        // stops the pending updates so they do not outlive the activity.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
