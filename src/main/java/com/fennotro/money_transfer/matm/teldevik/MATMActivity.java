/*
 * Collects the inputs for a micro-ATM balance enquiry or cash withdrawal, gathers one location fix
 * and the runtime permissions it needs, then hands off to the external HostActivity and turns its
 * result into a receipt screen. On creation it asks for fine location; once that is granted, a
 * location settings check runs before a one-shot location request whose fix fills latitude and
 * longitude. Proceed validates the form, including that a fix exists, then on Android 12 and later
 * requires Bluetooth permission before startTransaction runs a ResponseHandler. The
 * onCredentialsReceived callback packs the credentials and form values into an intent for
 * HostActivity, and onActivityResult unpacks that activity's result under request code 999.
 */
package com.fennotro.money_transfer.matm.teldevik;

import com.fennotro.data.IgnoreResultListener;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.fennotro.data.DeviceChecks;
import com.fennotro.data.FormFields;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.teldevik.microatmlib.activities.HostActivity;
import com.fennotro.AppConstants;
import com.fennotro.WebViewActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseHandler;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.matm.MATMReceipt;

import onboarding.OnboardingListener;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.LocationCallback;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;

public class MATMActivity extends AppCompatActivity implements OnboardingListener {

    public LinearLayout amountLayout;
    public TextInputEditText amountInput, remarkInput, mobileInput;
    public ChipGroup deviceChipGroup;
    public Button proceedButton;
    public CheckBox termsCheckBox;
    /**
     * Set from the MATMService extra in onCreate; "BE" hides the amount field and sends amount
     * "0", while "CW" requires a positive amount. It stays empty when the extra is absent.
     */
    public String transactionType = "";
    /**
     * Matched in onRequestPermissionsResult so that a Bluetooth grant leads to startTransaction.
     */
    public final Integer bluetoothPermissionRequestCode = 102;

    /**
     * Matched in onRequestPermissionsResult so that a location grant leads to
     * startLocationUpdates.
     */
    public final Integer locationPermissionRequestCode = 101;
    /**
     * Client and callback are kept in fields so onDestroy can remove updates if no fix has arrived
     * yet.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Both stay 0.0 until the first fix; onProceedClick treats the pair 0.0, 0.0 as no location
     * and shows the enable-location dialog instead.
     */
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * If fine location is already granted, updates start at once; otherwise permission is
     * requested and onRequestPermissionsResult continues under locationPermissionRequestCode.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Updates are requested only after the device location settings check succeeds; a resolvable
     * failure opens the system dialog under request code 100, which onActivityResult handles.
     */
    public final void startLocationUpdates() {
        FusedLocationProviderClient client = new FusedLocationProviderClient(this);
        locationClient = client;
        SettingsClient provider = new SettingsClient(this);

        // The callback unregisters itself on its first result, so each call yields at most one
        // fix; calling this method again creates a fresh client and callback.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                client.removeLocationUpdates(this).addOnCompleteListener(MATMActivity.this, new IgnoreResultListener());

                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    // A null fix leaves the earlier coordinates as they were, so if no fix has
                    // ever arrived, proceed stays blocked.
                    AppUtils.showToast(MATMActivity.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        LocationRequest request = DeviceChecks.newLocationRequest();
        request.setPriority(100);

        Task task = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(request), false, false, provider);

        task.addOnSuccessListener(this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                // Looper.myLooper() is the looper of the thread running this listener, which for
                // an activity-scoped Task listener is the main thread, so fixes are delivered on
                // the UI thread.
                locationClient.requestLocationUpdates(request, locationCallback, Looper.myLooper());
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                switch (((ApiException) e).getStatusCode()) {
                    // The settings cannot be changed from the app, so only a toast is shown and no
                    // updates are requested.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String message = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showToast(MATMActivity.this, message);
                        break;
                    // The resolution dialog reports back through onActivityResult with request
                    // code 100: OK restarts this method and cancel shows the location dialog.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            resolvableApiException.startResolutionForResult(MATMActivity.this, 100);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            String m = getResources().getString(R.string.unable_to_execute_request);
                            AppUtils.showToast(MATMActivity.this, m);
                        }
                        break;
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so its only exit is the enable button, which runs the
     * permission and settings path again.
     */
    public final void showLocationDisabledDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(R.string.please_enable_location);
        alertBuilder.setMessage(R.string.location_is_required_for_this_transaction);
        alertBuilder.setPositiveButton(R.string.enable_location, (dialogInterface, which) -> {
            requestLocationPermission();
        });
        Dialog dialog = alertBuilder.create();
        // If show fails, the exception is printed and swallowed, and no dialog appears.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the partner credentials and launches HostActivity with them plus the form values
     * and coordinates; the result comes back under request code 999.
     */
    @Override
    public final void onCredentialsReceived(String partnerId, String authkey, String loginId) {
        // The reference is the user id, the letter Q and the current epoch milliseconds; for
        // example, id 42 at 1234567 ms gives "42Q1234567".
        String referenceNumber = AppUtils.currentUser.getId() + "Q" + System.currentTimeMillis();

        Intent intent = new Intent(this, HostActivity.class);
        intent.putExtra("partnerId", partnerId);
        intent.putExtra("apiKey", authkey);
        intent.putExtra("merchantCode", loginId);

        intent.putExtra("transactionType", transactionType);
        // Balance enquiries send "0" because their amount field is hidden; every other type sends
        // the trimmed amount text.
        intent.putExtra("amount", (transactionType.equals("BE") ? "0" : FormFields.trimmedText(amountInput)));
        intent.putExtra("remarks", remarkInput.getText().toString().trim());
        intent.putExtra("mobileNumber", mobileInput.getText().toString().trim());
        intent.putExtra("referenceNumber", referenceNumber);
        intent.putExtra("latitude", latitude.toString());
        intent.putExtra("longitude", longitude.toString());
        intent.putExtra("subMerchantId", loginId);
        // The value is 1 when chip1 is checked and 2 for any other chip; onProceedClick rejects
        // the case where no chip is checked.
        intent.putExtra("deviceManufacturerId", (deviceChipGroup.getCheckedChipId() == R.id.chip1 ? 1 : 2));

        startActivityForResult(intent, 999);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows its own message:
     * location fix, mobile present, mobile of 10 characters and valid, positive amount for CW, a
     * device chip, a remark, then the terms box.
     */
    public void onProceedClick(View view) {
        Boolean isValid;
        Double amount = 0.0;
        try {
            // Empty or unparseable input leaves amount at 0.0, which fails the CW check below; for
            // BE the amount is never checked.
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception ignored) {
        }
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValid = false;
            showLocationDisabledDialog();
        } else if (FormFields.trimmedTextEquals(mobileInput, "")) {
            isValid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
            mobileInput.requestFocus();
        } else if (FormFields.trimmedLength(mobileInput) != 10 || !FormFields.isValidMobile(mobileInput)) {
            isValid = false;
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
            mobileInput.requestFocus();
        } else if (transactionType.equals("CW") && amount.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (deviceChipGroup.getCheckedChipId() == -1) {
            isValid = false;
            AppUtils.showToast(MATMActivity.this, getResources().getString(R.string.please_select_device));
        } else if (FormFields.trimmedTextEquals(remarkInput, "")) {
            isValid = false;
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        } else if (!termsCheckBox.isChecked()) {
            isValid = false;
            AppUtils.showToast(MATMActivity.this, getResources().getString(R.string.please_check_terms_and_conditions));
        } else {
            isValid = true;
        }

        if (isValid) {
            // On Android 12 and later, a missing scan grant triggers a request for both scan and
            // connect, and onRequestPermissionsResult starts the transaction once granted; on
            // earlier versions the transaction starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN);
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, bluetoothPermissionRequestCode);
                }
                else {
                    startTransaction();
                }
            }
            else {
                startTransaction();
            }
        }
    }

    /**
     * Starts the MATM transaction request through ResponseHandler, using the MATM transaction URL
     * and an empty parameter map.
     */
    public final void startTransaction(){
        ResponseHandler matmTransaction = new ResponseHandler(this, this, ApiUrls.MATM_TRANSACTION, new HashMap<>(), this, true, 2);
        matmTransaction.start();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // Result codes other than OK and CANCELED are ignored here.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationDisabledDialog();
                    break;
            }
        } else if (requestCode == 999) {
            // A result other than RESULT_OK, or null data, ends here without a
            // message.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A missing status counts as failure, so such a result only shows the message
                    // toast.
                    Boolean status = data.getBooleanExtra("status", false);
                    int response = data.getIntExtra("response", 0);
                    String message = data.getStringExtra("message");
                    String responseDataString = data.getStringExtra("data:response");
                    String transAmount = data.getStringExtra("data:transAmount");
                    String balAmount = data.getStringExtra("data:balAmount");
                    String bankRrn = data.getStringExtra("data:bankRrn");
                    String txnId = data.getStringExtra("data:txnid");
                    String transType = data.getStringExtra("data:transType");
                    String type = data.getStringExtra("data:type");
                    String cardNumber = data.getStringExtra("data:cardNumber");
                    String cardType = data.getStringExtra("data:cardType");
                    String terminalid = data.getStringExtra("data:terminalId");
                    String bankName = data.getStringExtra("data:bankName");

                    // On success the HostActivity extras are re-keyed for MATMReceipt, with the
                    // transaction type sent as SERVICE; this activity then finishes, so back does
                    // not return to the filled form.
                    if (status) {
                        AppUtils.showToast(this, message);

                        Intent i = new Intent(this, MATMReceipt.class);
                        i.putExtra("SERVICE", transactionType);
                        i.putExtra("status", status);
                        i.putExtra("message", message);
                        i.putExtra("TransAmount", transAmount);
                        i.putExtra("BalAmount", balAmount);
                        i.putExtra("BankRrn", bankRrn);
                        i.putExtra("TxnId", txnId);
                        i.putExtra("TransType", transType);
                        i.putExtra("Type", type);
                        i.putExtra("CardNumber", cardNumber);
                        i.putExtra("CardType", cardType);
                        i.putExtra("TerminalId", terminalid);
                        i.putExtra("BankName", bankName);
                        startActivity(i);
                        finish();
                    } else {
                        AppUtils.showToast(this, message);
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmactivity);

        getSupportActionBar().setTitle(R.string.micro_atm);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountLayout = findViewById(R.id.amountView);
        amountInput = findViewById(R.id.txtAmount);
        deviceChipGroup = findViewById(R.id.chip_group);
        proceedButton = findViewById(R.id.btnProceed);
        remarkInput = findViewById(R.id.txtRemark);
        mobileInput = findViewById(R.id.txtMobileNumber);
        termsCheckBox = findViewById(R.id.cbTerms);

        Intent intent = getIntent();
        // Without this extra, transactionType stays empty, the title stays micro ATM and the
        // amount field stays visible.
        if (intent.hasExtra("MATMService")) {
            transactionType = intent.getStringExtra("MATMService");

            if (transactionType.equals("BE")) {
                getSupportActionBar().setTitle(R.string.balance_enquiry);
                amountLayout.setVisibility(View.GONE);
            } else if (transactionType.equals("CW")) {
                getSupportActionBar().setTitle(R.string.cash_withdrawal);
            }
        }

        ViewUtils.applyStyle(proceedButton);

        requestLocationPermission();

        // The link label is chosen by language code: English by default, with Hindi and Marathi
        // alternatives. Tapping it opens WebViewActivity on the terms URL.
        String tcLabel = "Terms and Conditions";
        if (AppUtils.getLanguageCode(this).equals("hi"))
            tcLabel = "नियम और शर्तों";
        else if (AppUtils.getLanguageCode(this).equals("mr"))
            tcLabel = "अटी व शर्तींशी";
        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{new Pair<>(tcLabel, (View.OnClickListener) v -> {
            Intent webViewIntent = new Intent(this, WebViewActivity.class);
            webViewIntent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
            webViewIntent.putExtra("Url", AppConstants.TERMS_URL);
            startActivity(webViewIntent);
        })});
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDisabledDialog();
            }
        } else if (requestCode == bluetoothPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTransaction();
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
