/*
 * Runs one money transfer screen: a serialized recipient fills the form, the user picks a mode and
 * amount, fetches charges, confirms, and enters a PIN in another activity before the transfer
 * request is sent. Both network calls reply through onResult, which tells them apart by the
 * requestMode field set just before each send. A one-shot location fix is taken at startup into
 * latitude and longitude, and the transfer is refused while both are still 0.0. Editing the amount
 * or picking another mode calls resetCharges, so the transfer button shows only after charges
 * succeed for the current amount and mode.
 */
package com.fennotro.money_transfer.dmt.eko;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.DeviceChecks;
import com.fennotro.data.FormFields;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.eko.data.EkoRecipient;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.SettingsClient;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.fennotro.data.IgnoreResultListener;

import dialog.ActionHost;
import dialog.ConfirmDialog;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnSuccessListener;

import dialogmodel.DialogButton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each ApiRequestTask here gets this activity as its listener, so every response arrives in
 * onResult.
 */
public class EkoMoneyTransfer extends AppCompatActivity implements ResponseListener {

    public TextInputEditText beneficiaryCodeInput, beneficiaryNameInput, accountNumberInput, ifscInput, amountInput;
    public AutoCompleteTextView modeInput;
    public Button transferButton, viewChargesButton;
    public EkoRecipient recipient;
    public String mobileNumber;
    /**
     * Starts at 0, which matches none of the three request constants, so a response that arrives
     * before any send falls through onResult untouched.
     */
    public Integer requestMode = 0;

    /**
     * These are the values requestMode takes; onResult compares them with compareTo, which
     * compares the boxed Integer values.
     */
    public final Integer transferRequest = 1;
    public final Integer chargesRequest = 2;
    public final Integer operatorsRequest = 3;

    public RoundRectView chargesLayout;
    public LinearLayout chargesDetailsLayout;

    public TextView amountView, ccfView, ccfLabelView, chargesView, gstView, commissionWithoutGstView, commissionWithGstView, tdsView, chargesGstView, commissionGstView;
    public TextView operatorIdView;

    /**
     * Both fields are replaced on each startLocationUpdates call, and stopLocationUpdates reads
     * them to cancel the previous request.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public final Integer permissionRequestCode = 101;
    /**
     * 0.0 for both means no fix yet; onTransferClick checks for exactly this pair and shows the
     * location dialog instead of going on.
     */
    public Double latitude = 0.0, longitude = 0.0;

    /**
     * Puts the screen back to how it was before charges were fetched: the charges button shows
     * again, the charges card and transfer button hide, and every charge value is blanked. It runs
     * after every amount edit and mode selection, so the transfer button stays hidden until
     * charges are fetched again for the new inputs.
     */
    public static void resetCharges(EkoMoneyTransfer transfer) {
        transfer.viewChargesButton.setVisibility(View.VISIBLE);
        transfer.chargesLayout.setVisibility(View.GONE);
        transfer.transferButton.setVisibility(View.GONE);
        transfer.amountView.setText("");
        transfer.ccfView.setText("");
        transfer.chargesView.setText("");
        transfer.gstView.setText("");
        transfer.commissionWithoutGstView.setText("");
        transfer.commissionWithGstView.setText("");
        transfer.tdsView.setText("");
        transfer.chargesGstView.setText("");
        transfer.commissionGstView.setText("");
    }

    @Override
    public final void onResult(String result, boolean isConnectionError) {
        // Connection errors get no message and leave the screen unchanged.
        if (!isConnectionError) {
            // requestMode holds the kind of request sent most recently, so it picks which JSON
            // shape to parse.
            if (requestMode.compareTo(chargesRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");
                    // Any status other than the two compared here is dropped without feedback.
                    if (status.equals(ResultCodes.CHARGES_SUCCESS.toString())) {
                        JSONObject response = jsonObject.getJSONObject("message");

                        // A value that cannot be parsed falls back to zero instead of stopping the
                        // parse.
                        String amount = response.getString("amount");
                        BigDecimal amountValue;
                        try {
                            amountValue = new BigDecimal(amount);
                        } catch (Exception e) {
                            amountValue = BigDecimal.ZERO;
                        }
                        // Rounded HALF_UP to two places: "12.345" shows as 12.35, "abc" as 0.00.
                        amountView.setText(amountValue.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // This "charges" value is what the receipt later reads back from ccfView
                        // as the CCF extra.
                        String ccf = response.getString("charges");

                        BigDecimal ccfValue;
                        try {
                            ccfValue = new BigDecimal(ccf);
                        } catch (Exception e) {
                            ccfValue = BigDecimal.ZERO;
                        }
                        ccfView.setText(ccfValue.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // Swaps the charges button for the charges card and the transfer button;
                        // resetCharges undoes exactly these three changes.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                    } else if (status.equals(ResultCodes.CHARGES_FAILED.toString())) {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    // A missing key or malformed JSON only logs the stack trace and keeps the
                    // previous UI state.
                    e.printStackTrace();
                }
            } else if (requestMode.compareTo(transferRequest) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // "message" is read before the status check, so a reply without it throws and
                    // no toast is shown for either outcome.
                    String message = jsonObject.getString("message");
                    if (status.equals(ResultCodes.TRANSFER_SUCCESS.toString())) {
                        AppUtils.showToast(this, message);

                        // On success, the reference and transaction ids come from the nested "res"
                        // object.
                        JSONObject response = jsonObject.getJSONObject("res");

                        String referenceNumber = response.getString("ref_no");
                        String requestID = response.getString("txn_id");
                        // The receipt is built from the form fields as they are now plus the two
                        // server ids; the whole amount is reported as successful and the failed
                        // amount as "0".
                        Intent receipt = new Intent(this, DMTReceipt.class);
                        receipt.putExtra("BeneficiaryCode", beneficiaryCodeInput.getText().toString().trim());
                        receipt.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        receipt.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        receipt.putExtra("Bank", recipient.getBank());
                        receipt.putExtra("IFSCode", ifscInput.getText().toString().trim());
                        receipt.putExtra("Mode", modeInput.getText().toString().trim());
                        receipt.putExtra("Amount", amountInput.getText().toString().trim());
                        receipt.putExtra("ReferenceNumber", referenceNumber);
                        receipt.putExtra("RequestID", requestID);
                        receipt.putExtra("Message", message);
                        receipt.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        receipt.putExtra("FailedAmount", "0");
                        // ccfView still holds the value from the charges reply, because a change
                        // of amount or mode would have hidden the transfer button through
                        // resetCharges.
                        receipt.putExtra("CCF", ccfView.getText().toString().trim());
                        receipt.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(receipt);
                        // Finishing takes this screen off the back stack, so going back from the
                        // receipt does not reopen the filled form.
                        finish();
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestMode.compareTo(operatorsRequest) == 0) {
                // Items parsed before an error are kept, so a bad entry partway through gives a
                // partial list rather than an empty one.
                List<ModeItem> items = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String operatorId = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        items.add(new ModeItem(operatorId, operatorName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Replaces the mode adapter built in onCreate; ModeItem.toString supplies the
                // label shown in each row.
                ArrayAdapter<ModeItem> modeAdapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, items);
                modeInput.setAdapter(modeAdapter);
            }
        }
    }

    /**
     * Without the permission, this asks for it and lets onRequestPermissionsResult continue; with
     * it, the location fix starts at once.
     */
    public final void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            String[] requestedPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (showRationale) {
                ActivityCompat.requestPermissions(this, requestedPermissions, permissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, requestedPermissions, permissionRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        // Cancels any earlier request first, since this method runs again after each permission
        // grant or settings resolution.
        stopLocationUpdates();
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient locationSettingsClient = new SettingsClient(this);
        // The callback removes itself on its first result, so only that one fix is stored.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                Location lastLocation = locationResult.getLastLocation();

                // Only a single location fix is needed
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(EkoMoneyTransfer.this, new IgnoreResultListener());

                // A null fix keeps latitude and longitude at their previous values, which stay 0.0
                // if no fix was ever taken.
                if (lastLocation != null) {
                    longitude = lastLocation.getLongitude();
                    latitude = lastLocation.getLatitude();
                } else {
                    AppUtils.showToast(EkoMoneyTransfer.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // The fix is requested only after the settings check built from this request succeeds.
        LocationRequest locationRequest = DeviceChecks.newLocationRequest();
        // high accuracy priority
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        Task locationTask = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(locationRequest), false, false, locationSettingsClient);
        locationTask.addOnSuccessListener(this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                // Task listeners tied to an activity run on the main thread, so Looper.myLooper
                // here is the main looper and location callbacks are delivered there.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        locationTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                String stringValue = "";

                // Only two status codes give feedback; any other code returns without a toast.
                switch (((ApiException) e).getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // Shows the system dialog to turn location on; its outcome comes back
                            // to onActivityResult under request code 100, which restarts updates
                            // or shows the location dialog.
                            resolvable.startResolutionForResult(EkoMoneyTransfer.this, 100);
                            return;
                        } catch (IntentSender.SendIntentException ex) {
                            // If the resolution intent cannot be sent, a general error toast is
                            // shown instead.
                            stringValue = getResources().getString(R.string.unable_to_execute_request);
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        stringValue = getResources().getString(R.string.gps_not_enabled);
                        break;
                    default:
                        return;
                }
                AppUtils.showToast(EkoMoneyTransfer.this, stringValue);
            }
        });
    }

    /**
     * A prompt that cannot be cancelled, whose only button runs checkLocationPermission again, so
     * a user who keeps refusing returns here through the permission or settings callbacks.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setCancelable(false);
        builder1.setTitle(R.string.please_enable_location);
        builder1.setMessage(R.string.location_is_required_for_this_transaction);
        builder1.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocationPermission();
            }
        });
        Dialog alertDialog = builder1.create();
        // A failure to show the dialog is only logged.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 9874 is the PIN screen started from onTransferClick; the transfer is sent
        // only when it returns RESULT_OK with data and its "Status" extra read as true, so a
        // cancelled PIN entry sends nothing.
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            if (FormFields.booleanExtra(data, "Status", false)) {
                // Transfer Payment
                HashMap<String, String> params = new HashMap<>();
                // Each value goes through AppUtils.encrypt, directly or via
                // FormFields.putEncryptedText; the location is latitude and longitude joined by
                // one space, for example "12.5 77.25".
                params.put("mobile_number", AppUtils.encrypt(mobileNumber));
                FormFields.putEncryptedText(amountInput, params, "amount");
                // The mode sent is the code stored in operatorIdView on selection, such as "1" or
                // "2", not the label shown in modeInput.
                params.put("mode", AppUtils.encrypt(operatorIdView.getText().toString().trim()));
                params.put("location", AppUtils.encrypt(latitude + " " + longitude));
                FormFields.putEncryptedText(beneficiaryCodeInput, params, "recipient_id");
                FormFields.putEncryptedText(beneficiaryNameInput, params, "banking_name");
                FormFields.putEncryptedText(accountNumberInput, params, "account_number");
                FormFields.putEncryptedText(ifscInput, params, "ifsc");

                // Must be set before send so onResult parses the reply as a transfer response.
                requestMode = transferRequest;
                ApiRequestTask request = new ApiRequestTask(this, this, ApiUrls.EKO_DMT_TRANSFER, params, this, true);
                request.send();
            }
        } else if (requestCode == 100) {
            // Any result code other than OK or CANCELED is ignored.
            switch (resultCode) {
                case RESULT_OK:
                    startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        }
    }

    /**
     * Validates in a fixed order and reports only the first failure; if all checks pass it asks
     * for confirmation and then opens the PIN screen, and the transfer itself is sent from
     * onActivityResult.
     */
    public void onTransferClick(View v) {
        BigDecimal amount;
        try {
            // Empty or non-numeric text becomes zero, so it fails the amount check below.
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean isValid;
        // A device that never got a fix is stopped here, before any field check.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValid = false;
            showLocationDialog();
        } else if (FormFields.trimmedTextEquals(beneficiaryCodeInput, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (FormFields.trimmedTextEquals(beneficiaryNameInput, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (FormFields.trimmedTextEquals(accountNumberInput, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_account_number));
        } else if (FormFields.trimmedTextEquals(modeInput, "") || FormFields.trimmedTextEquals(operatorIdView, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String yesText = getResources().getString(R.string.yes);
            ActionHost.DialogButtonListener yesListener = new ActionHost.DialogButtonListener() {
                @Override
                public void onClick(@NonNull ActionHost dialogPro) {
                    dialogPro.dismiss();
                    Intent intent = new Intent(EkoMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "EKO_DMT");
                    // Request code 9874 sends the PIN outcome to onActivityResult, which sends the
                    // transfer.
                    startActivityForResult(intent, 9874);
                }
            };
            DialogButton yesButton = new DialogButton(yesText, R.drawable.ic_baseline_check_30, yesListener);
            String noText = getResources().getString(R.string.no);
            // The "no" button only closes the confirmation.
            DismissListener noListener = new DismissListener();
            DialogButton noButton = new DialogButton(noText, R.drawable.ic_baseline_close_24, noListener);
            new ConfirmDialog(this, title, message, false, yesButton, noButton).show();
        }
    }

    /**
     * Checks only mode and amount, not location or the recipient fields, before asking the server
     * for charges.
     */
    public void onViewChargesClick(View v) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean isValid;
        if (FormFields.trimmedTextEquals(modeInput, "") || FormFields.trimmedTextEquals(operatorIdView, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            // Set before send so onResult reads the reply as a charges response.
            requestMode = chargesRequest;

            HashMap<String, String> params = new HashMap<>();
            // Sends the same mode code and amount that the transfer will later send.
            FormFields.putEncryptedText(operatorIdView, params, "mode");
            params.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));

            ApiRequestTask request = new ApiRequestTask(EkoMoneyTransfer.this, EkoMoneyTransfer.this, ApiUrls.EKO_DMT_CHARGES, params, EkoMoneyTransfer.this, true);
            request.send();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Later methods use these views without null checks, so the layout must contain every one
        // of these ids.
        beneficiaryCodeInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        ifscInput = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        transferButton = (Button) findViewById(R.id.btnTransfer);
        amountInput = (TextInputEditText) findViewById(R.id.txtAmount);
        viewChargesButton = (Button) findViewById(R.id.btnViewCharges);
        chargesLayout = (RoundRectView) findViewById(R.id.chargesLayout);
        modeInput = (AutoCompleteTextView) findViewById(R.id.txtMode);
        operatorIdView = (TextView) findViewById(R.id.tvOperatorID);

        amountView = (TextView) findViewById(R.id.tvAmount);
        commissionWithGstView = (TextView) findViewById(R.id.tvCommissionWithGST);
        ccfView = (TextView) findViewById(R.id.tvCCF);
        chargesView = (TextView) findViewById(R.id.tvCharges);
        gstView = (TextView) findViewById(R.id.tvGST);
        commissionWithoutGstView = (TextView) findViewById(R.id.tvCommissionWithoutGST);
        tdsView = (TextView) findViewById(R.id.tvTDS);
        chargesGstView = (TextView) findViewById(R.id.tvChargesGST);
        commissionGstView = (TextView) findViewById(R.id.tvCommissionGST);
        ccfLabelView = (TextView) findViewById(R.id.tvCCFLabel);
        chargesDetailsLayout = (LinearLayout) findViewById(R.id.chargesDetailsLayout);

        Intent intent = getIntent();
        // The recipient and mobile number are taken only when both extras are present; otherwise
        // the inputs stay empty and recipient stays null.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            recipient = (EkoRecipient) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeInput.setText(recipient.getRecipient_id());
            beneficiaryNameInput.setText(recipient.getRecipient_name());
            accountNumberInput.setText(recipient.getAccount());
            ifscInput.setText(recipient.getIfsc());
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        // The charges card shows only the label and the value set by onResult; the breakdown
        // layout stays hidden.
        ccfLabelView.setText(R.string.charges);
        chargesDetailsLayout.setVisibility(View.GONE);

        // Default modes; picking one stores its code in operatorIdView.
        List<ModeItem> items = new ArrayList<>();
        items.add(new ModeItem("1", getResources().getString(R.string.imps)));
        items.add(new ModeItem("2", getResources().getString(R.string.neft)));

        ArrayAdapter<ModeItem> modeAdapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, items);
        modeInput.setAdapter(modeAdapter);

        // Any change to the amount, including each keystroke, clears the fetched charges.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                EkoMoneyTransfer.resetCharges(EkoMoneyTransfer.this);
            }
        });

        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the list on tap instead of waiting for typed text.
                modeInput.showDropDown();
            }
        });

        ViewUtils.setupButtons(transferButton, viewChargesButton);

        modeInput.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // The item is read from the current adapter, so this still works after onResult
                // replaces the list.
                ModeItem selectedItem = (ModeItem) modeInput.getAdapter().getItem(position);
                operatorIdView.setText(selectedItem.code);
                // A new mode makes fetched charges stale in the same way a new amount does.
                EkoMoneyTransfer.resetCharges(EkoMoneyTransfer.this);
            }
        });

        // Starts the one-shot location fix as soon as the screen opens.
        checkLocationPermission();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // An empty grant array, which comes from an interrupted request, counts as a denial
            // and shows the location dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showLocationDialog();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like Back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Cancels a location request that is still pending, so its callback does not fire after
        // the activity is gone.
        stopLocationUpdates();
        super.onDestroy();
    }

    private void stopLocationUpdates() {
        // Both are null until startLocationUpdates first runs.
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Pairs the code sent to the server with the label shown to the user; toString returns the
     * label, which ArrayAdapter displays and AutoCompleteTextView writes into the text field on
     * selection.
     */
    public final class ModeItem {
        public final String code;
        public final String label;

        public ModeItem(String code, String label) {
            this.code = code;
            this.label = label;
        }

        @Override
        public final String toString() {
            return label;
        }
    }
}
