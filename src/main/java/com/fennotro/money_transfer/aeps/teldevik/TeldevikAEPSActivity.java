/*
 * Runs one Aadhaar-enabled payment transaction from form entry to result screen: balance enquiry,
 * mini statement, cash withdrawal or Aadhaar Pay, as chosen by the AEPSService intent extra.
 * onCreate loads the bank list through ApiRequestTask and asks for a location fix. The user then
 * fills in bank, Aadhaar, mobile and amount, and onCaptureFingerprintClick validates them and
 * starts the chosen RD service app's INFO activity. onActivityResult chains INFO to CAPTURE, keeps
 * the PID data and fetches the IP address, after which onIpReceived posts the parameters, each
 * passed through AppUtils.encrypt. Every server reply returns through onResult, which reads the
 * shared requestType and serviceType fields to choose a parser and decide whether to show a dialog
 * or open another screen.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import com.fennotro.data.IgnoreResultListener;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import aeps.RdServiceReply;
import com.fennotro.AppConstants;
import com.fennotro.WebViewActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.IpCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.instant_pay.BarcodeScanner;
import com.fennotro.money_transfer.aeps.instant_pay.ViewStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatementDetails;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBank;

import aepsservice.AEPSServiceType;

import listeners.BalanceOkListener;
import listeners.BalanceWithdrawListener;
import listeners.CashWithdrawalOkListener;
import listeners.PrintReceiptListener;


import fingerprint.FingerprintConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own ResponseListener for ApiRequestTask and its own IpCallback for
 * IpAddressFetcher, so both network results land in methods of this instance and read its fields.
 */
public class TeldevikAEPSActivity extends AppCompatActivity implements ResponseListener, IpCallback {

    /**
     * Created in startLocationUpdates and kept on the activity so onDestroy can unregister
     * locationCallback if the single fix never arrived.
     */
    public FusedLocationProviderClient fusedLocationProviderClient;
    public LocationCallback locationCallback;
    /**
     * Both stay 0.0 until the first location fix arrives. onCaptureFingerprintClick treats exactly
     * 0.0 for both as no fix and blocks the transaction.
     */
    public Double longitude = 0.0, latitude = 0.0;

    /**
     * Raw PID_DATA string from the capture result. onIpReceived sends a transaction only when this
     * is non-null.
     */
    public String pidData;

    /**
     * Set by a bank chip, by the bank picker (request code 3333) or from the teldevik_bank extra.
     * Its IIN becomes the bank parameter of the transaction.
     */
    public TeldevikAEPSBank selectedBank = null;
    public EditText mobile, aadhaar, amount, bank;
    public Button submit;
    public LinearLayout amountBlock;
    public ChipGroup chip_group, chipGroupAmount, chipGroupBank;
    public ImageView ivBOB, ivICICI, ivAxis, ivSBI;

    public CheckBox termsCheckBox;

    /**
     * allBanks holds every bank from the list reply. The typed bank name is checked against it,
     * and the picker screen receives it.
     */
    public ArrayList<TeldevikAEPSBank> allBanks;
    /**
     * Subset of allBanks whose names match the four hard-coded names in onResult. It backs the
     * bank chips and is what the chip listener searches.
     */
    public ArrayList<TeldevikAEPSBank> supportedBanks;

    /**
     * Tells onResult which reply to expect, so it must be set before each ApiRequestTask is sent.
     * The starting value 0 matches none of the three codes below, so a reply arriving then is
     * ignored.
     */
    public Integer requestType = 0;
    public final Integer bankListRequest = 1;
    public final Integer transactionRequest = 2;
    public final Integer statusRequest = 3;

    /**
     * Read from the AEPSService extra, defaulting to 0. It decides the title, whether the amount
     * block shows, the amount rule in validation, the URL and service parameter in onIpReceived,
     * and the reply parser in onResult.
     */
    public Integer serviceType = 0;

    /**
     * Request code for the fine-location permission; onRequestPermissionsResult matches it again.
     */
    public final Integer permissionRequestCode = 101;

    /**
     * When fine location is already granted, updates start directly. Otherwise the permission is
     * requested and the rest happens in onRequestPermissionsResult. Both branches of the rationale
     * check make the same request.
     */
    public final void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            }
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Checks the device location settings first and requests high-accuracy updates only once they
     * pass. If the settings need a change, the system resolution dialog starts with request code
     * 100, and onActivityResult handles its result by retrying or prompting again.
     */
    @SuppressLint("MissingPermission")
    public final void startLocationUpdates() {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        SettingsClient settingsClient = LocationServices.getSettingsClient(TeldevikAEPSActivity.this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // a single fix is enough, stop listening right away
                fusedLocationProviderClient.removeLocationUpdates(this).addOnCompleteListener(TeldevikAEPSActivity.this, new IgnoreResultListener());
                // A null last location leaves both coordinates at 0.0, so the capture validation
                // still blocks the transaction until a later fix arrives.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // The same high-accuracy request is validated by the settings check and then used for the
        // updates, so the check matches what is actually requested.
        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        final LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).build();

        // Both task listeners are bound to this activity, so they are dropped if the activity
        // stops before the settings check completes.
        settingsClient.checkLocationSettings(locationSettingsRequest).addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // The success listener is bound to the activity and runs on the main thread, so
                // Looper.myLooper() is the main looper. onLocationResult can therefore set fields
                // and show toasts directly.
                fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                // Only the two status codes below are handled. Any other failure code ends with no
                // updates requested and no message.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {

                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // Request code 100 ties the resolution result back to
                            // onActivityResult, which restarts updates on RESULT_OK.
                            resolvable.startResolutionForResult(TeldevikAEPSActivity.this, 100);
                        } catch (IntentSender.SendIntentException sendEx) {
                            AppUtils.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // When settings cannot be changed from the app, only a toast is shown, and the
                    // coordinates stay at 0.0.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Dispatches each ApiRequestTask reply on requestType and, for transactions, on serviceType.
     * Replies flagged isError are ignored entirely. JSON errors in any branch are caught and only
     * logged, so a malformed reply leaves the screen as it was.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public final void onResult(String response, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(bankListRequest) == 0) {
                // Both lists are recreated before parsing. A failed or malformed reply therefore
                // leaves them empty: no chips appear, and the bank-name check in
                // onCaptureFingerprintClick rejects any typed name.
                allBanks = new ArrayList<>();
                supportedBanks = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Status "1" marks a usable reply. Any other status shows the server's message
                    // field as a toast.
                    if (status.equals("1")) {
                        JSONArray banklist = jsonObject.getJSONArray("banklist");
                        for (int i = 0; i < banklist.length(); i++) {
                            JSONObject object = banklist.getJSONObject(i);
                            String id = object.getString("id");
                            String bankName = object.getString("bankName");
                            String iinno = object.getString("iinno");
                            String activeFlag = object.getString("activeFlag");
                            TeldevikAEPSBank aepsBank = new TeldevikAEPSBank(id, bankName, iinno, activeFlag);
                            allBanks.add(aepsBank);

                            // Only these four names, compared case-insensitively, become chips.
                            // Any other listed bank can still be chosen through the picker,
                            // because the picker receives allBanks.
                            boolean isSupported = bankName.equalsIgnoreCase("STATE BANK OF INDIA") ||
                                    bankName.equalsIgnoreCase("ICICI Bank") ||
                                    bankName.equalsIgnoreCase("AXIS BANK") ||
                                    bankName.equalsIgnoreCase("BANK OF BARODA");

                            if (isSupported) {
                                supportedBanks.add(aepsBank);
                            }
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(TeldevikAEPSActivity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The chips are rebuilt outside the try block, so this also runs when parsing
                // failed and then clears any earlier chips.
                chipGroupBank.removeAllViews();
                for (int i = 0; i < supportedBanks.size(); i++) {
                    Chip chip = (Chip) LayoutInflater.from(TeldevikAEPSActivity.this).inflate(R.layout.chip_bank_view, null);
                    chip.setText(supportedBanks.get(i).getBankName());
                    chipGroupBank.addView(chip);
                }
            } else if (requestType.compareTo(transactionRequest) == 0) {
                // Balance enquiry shows the returned balanceamount in a non-cancelable dialog and
                // keeps the form open behind it.
                if (serviceType.compareTo(AEPSServiceType.BALANCE_ENQUIRY) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            String balanceamount = jsonObject1.getString("balanceamount");
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                            View view = LayoutInflater.from(this).inflate(R.layout.balance_enquiry_view, null);

                            TextView tvAccountBalance = view.findViewById(R.id.tvAccountBalance);
                            Button btnOK = view.findViewById(R.id.btnOK);
                            Button btnCashWithdrawal = view.findViewById(R.id.btnCashWithdrawal);

                            LinearLayout llAccountNumber = view.findViewById(R.id.accountNumberLayout);
                            // For this flow the account-number row and the withdrawal shortcut are
                            // hidden, leaving the balance and the OK button.
                            llAccountNumber.setVisibility(View.GONE);
                            btnCashWithdrawal.setVisibility(View.GONE);

                            tvAccountBalance.setText(balanceamount);

                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setView(view);
                            AlertDialog dialog = alertDialogBuilder.create();
                            // A transparent window background lets the inflated layout's own shape
                            // show through the dialog.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            try {
                                // If show() throws, the failure is only logged, and the button
                                // listeners below are still attached.
                                dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            btnOK.setOnClickListener(new BalanceOkListener(this, dialog));
                            btnCashWithdrawal.setOnClickListener(new BalanceWithdrawListener(this, dialog));
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast(TeldevikAEPSActivity.this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (serviceType.compareTo(AEPSServiceType.MINI_STATEMENT) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String balanceamount = data.getString("balanceamount");
                            JSONArray ministatement = data.getJSONArray("ministatement");

                            // group the statement lines by date
                            ArrayList<MiniStatement> miniStatementList = new ArrayList<>();
                            for (int i = 0; i < ministatement.length(); i++) {
                                JSONObject object = ministatement.getJSONObject(i);
                                String date = object.getString("date");
                                String amount = object.getString("txnType");
                                String statement = object.getString("amount");
                                String bank = object.getString("narration");

                                MiniStatementDetails miniStatementDetails = new MiniStatementDetails(amount, statement, bank);

                                // Grouping keeps the order in which dates first appear. Entries
                                // dated A, B, A yield two groups: A with two details, then B with
                                // one. The first loop only detects a match; the second finds that
                                // group again and appends to it.
                                Boolean bDateExist = false;
                                for (MiniStatement statement1 : miniStatementList) {
                                    if (statement1.getDate().equals(date)) {
                                        bDateExist = true;
                                        break;
                                    }
                                }

                                if (bDateExist) {
                                    for (int d = 0; d < miniStatementList.size(); d++) {
                                        MiniStatement statement1 = miniStatementList.get(d);
                                        if (statement1.getDate().equals(date)) {
                                            ArrayList<MiniStatementDetails> details = statement1.getDetailsList();
                                            details.add(miniStatementDetails);
                                            statement1.setDetailsList(details);
                                            miniStatementList.set(d, statement1);
                                            break;
                                        }
                                    }
                                } else {
                                    ArrayList<MiniStatementDetails> details = new ArrayList<>();
                                    details.add(miniStatementDetails);
                                    MiniStatement statement1 = new MiniStatement(date, details);
                                    miniStatementList.add(statement1);
                                }
                            }

                            // The grouped list travels to ViewStatement as a single extra, so
                            // MiniStatement and MiniStatementDetails must be serializable at
                            // runtime. Aadhaar, mobile and the selected bank go along, and this
                            // screen then finishes.
                            Intent i = new Intent(TeldevikAEPSActivity.this, ViewStatement.class);
                            i.putExtra("balance", balanceamount);
                            i.putExtra("mini_statement", miniStatementList);
                            i.putExtra("aadhaar_number", aadhaar.getText().toString().trim());
                            i.putExtra("mobile_number", mobile.getText().toString().trim());
                            i.putExtra("teldevik_bank", selectedBank);
                            startActivity(i);
                            finish();
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast(TeldevikAEPSActivity.this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (serviceType.compareTo(AEPSServiceType.CASH_WITHDRAWAL) == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        // These defaults let the dialog render when the reply has no data object,
                        // as with a reply carrying only a message. The fields then show empty and
                        // the balance shows 0.00.
                        String txn_amount = "";
                        String rrn = "";
                        String client_ref_id = "";
                        String balance = "0.00";
                        String message = "";
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            txn_amount = data.getString("amount");
                            rrn = data.getString("bankrrn");
                            client_ref_id = data.getString("clientrefno");
                            balance = data.getString("balanceamount");
                        }
                        if (jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        }

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        View view = LayoutInflater.from(this).inflate(R.layout.cash_withdrawal_view, null);

                        FloatingActionButton fab = view.findViewById(R.id.fab);

                        TextView tvAmount = view.findViewById(R.id.tvAmount);
                        TextView tvBankReferenceNumber = view.findViewById(R.id.tvBankReferenceNumber);
                        TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);
                        TextView tvStatus = view.findViewById(R.id.tvStatus);
                        Button btnOK = view.findViewById(R.id.btnOK);
                        TextView tvBalance = view.findViewById(R.id.tvBalance);
                        TextView tvMessage = view.findViewById(R.id.tvMessage);
                        Button btnPrint = view.findViewById(R.id.btnPrint);
                        // The print button stays hidden in this flow, though its listener is still
                        // attached below.
                        btnPrint.setVisibility(View.GONE);

                        tvAmount.setText(txn_amount);
                        tvBankReferenceNumber.setText(rrn);
                        tvTransactionID.setText(client_ref_id);
                        tvBalance.setText(balance);
                        tvMessage.setText(message);

                        // Status 1, 2 and 3 select success, failed and pending styling. Any other
                        // value keeps the layout's default icon and status text.
                        if (status.equals("1")) {
                            fab.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                            tvStatus.setText(R.string.transaction_success);
                            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
                        } else if (status.equals("2")) {
                            fab.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                            tvStatus.setText(R.string.transaction_failed);
                            tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                        } else if (status.equals("3")) {
                            fab.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                            tvStatus.setText(R.string.transaction_pending);
                            tvStatus.setTextColor(ContextCompat.getColor(this, R.color.yellow));
                        }

                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setView(view);
                        AlertDialog dialog = alertDialogBuilder.create();
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        btnOK.setOnClickListener(new CashWithdrawalOkListener(this, dialog, status));
                        btnPrint.setOnClickListener(new PrintReceiptListener(this, dialog, client_ref_id));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (serviceType.compareTo(AEPSServiceType.AADHAAR_PAY) == 0) {
                    // Aadhaar Pay replies use the same fields as cash withdrawal but a separate
                    // layout and their own close rule, handled in showAadhaarPayResult.
                    showAadhaarPayResult(response);
                }
            } else if (requestType.compareTo(statusRequest) == 0) {
                // This reply is a JSON array. Only its first record is used, and an empty array
                // does nothing.
                try {
                    JSONArray recordsArray = new JSONArray(response);
                    if (recordsArray.length() > 0) {
                        final JSONObject jsonObject = recordsArray.getJSONObject(0);
                        String rrn = jsonObject.getString("rrn");
                        String txn_id = jsonObject.getString("txn_id");
                        String operator_id = jsonObject.getString("operator_id");
                        String amount = jsonObject.getString("amount");
                        String bank_name = "";
                        if (jsonObject.has("bank_name")) {
                            bank_name = jsonObject.getString("bank_name");
                        }
                        String created_at = jsonObject.getString("created_at");
                        String status = jsonObject.getString("status");
                        String surcharge = jsonObject.getString("surcharge");
                        String commision = jsonObject.getString("commission");
                        String description = jsonObject.getString("description");
                        String operator_name = jsonObject.getString("operator_name");
                        String order_id = jsonObject.getString("id");

                        // Each number is parsed on its own, so one bad field falls back to zero
                        // without affecting the others. For example, amount "abc" shows as 0.00
                        // while a valid commission still shows its value.
                        BigDecimal bigDecimalAmount = BigDecimal.ZERO, bigDecimalCommission = BigDecimal.ZERO, bigDecimalSurcharge = BigDecimal.ZERO;

                        try {
                            bigDecimalAmount = new BigDecimal(amount);
                        } catch (Exception e) {
                            bigDecimalAmount = BigDecimal.ZERO;
                        }

                        try {
                            bigDecimalCommission = new BigDecimal(commision);
                        } catch (Exception e) {
                            bigDecimalCommission = BigDecimal.ZERO;
                        }

                        try {
                            bigDecimalSurcharge = new BigDecimal(surcharge);
                        } catch (Exception e) {
                            bigDecimalSurcharge = BigDecimal.ZERO;
                        }

                        String accountNumber = "";
                        String ifsc = "";
                        String beneName = "";
                        String aadhaar_uid = "";
                        String api_txn_id = "";
                        if (jsonObject.has("account_number")) {
                            accountNumber = jsonObject.getString("account_number");
                        }
                        if (jsonObject.has("ifsc")) {
                            ifsc = jsonObject.getString("ifsc");
                        }
                        if (jsonObject.has("bene_name")) {
                            beneName = jsonObject.getString("bene_name");
                        }
                        if (jsonObject.has("aadhaar_uid")) {
                            aadhaar_uid = jsonObject.getString("aadhaar_uid");
                        }
                        if (jsonObject.has("api_txn_id")) {
                            api_txn_id = jsonObject.getString("api_txn_id");
                        }

                        // If created_at does not parse as yyyy-MM-dd HH:mm:ss, the current time is
                        // shown instead.
                        Date createdDate = new Date();
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            createdDate = inputFormat.parse(created_at);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The output uses a 12-hour clock with an AM/PM marker in the device's
                        // default locale.
                        String outputDateString = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(createdDate);

                        String commissionText, commissionValue;
                        // compareTo(...) == 1 means the surcharge is above zero. Surcharge "5"
                        // gives the surcharge label with 5.00. Surcharge "0", or one that failed
                        // to parse, falls back to the commission, where "2.345" rounds HALF_UP to
                        // 2.35.
                        if (bigDecimalSurcharge.compareTo(BigDecimal.ZERO) == 1) {
                            commissionText = getResources().getString(R.string.surcharge);
                            commissionValue = bigDecimalSurcharge.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        } else {
                            commissionText = getResources().getString(R.string.commission);
                            commissionValue = bigDecimalCommission.setScale(2, RoundingMode.HALF_UP).toPlainString();
                        }

                        // The status is compared with the TransactionStatus names. An unmatched
                        // status leaves the label empty.
                        String statusText = "";
                        if (status.equals(TransactionStatus.SUCCESS.toString())) {
                            statusText = getResources().getString(R.string.success);
                        } else if (status.equals(TransactionStatus.FAILED.toString())) {
                            statusText = getResources().getString(R.string.failed);
                        } else if (status.equals(TransactionStatus.PENDING.toString())) {
                            statusText = getResources().getString(R.string.pending);
                        }

                        // mask all but the last four characters
                        aadhaar_uid = aadhaar_uid.replaceAll("\\w(?=\\w{4})", "X");

                        // AadhaarNumber carries the masked value: 123456789012 becomes
                        // XXXXXXXX9012, and a value of four characters or fewer passes unchanged.
                        // AccountBalance is added only when the record has it.
                        Intent i = new Intent(TeldevikAEPSActivity.this, AEPSReceipt.class);
                        i.putExtra("Amount", bigDecimalAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        i.putExtra("Date", outputDateString);
                        i.putExtra("BeneficiaryName", beneName);
                        i.putExtra("AccountNumber", accountNumber);
                        i.putExtra("Bank", bank_name);
                        i.putExtra("IFSCCode", ifsc);
                        i.putExtra("Operator", operator_name);
                        i.putExtra("RRN", rrn);
                        i.putExtra("TransactionID", txn_id);
                        i.putExtra("CommissionLabel", commissionText);
                        i.putExtra("Commission", commissionValue);
                        i.putExtra("Message", description);
                        i.putExtra("Status", statusText);
                        i.putExtra("AadhaarNumber", aadhaar_uid);
                        i.putExtra("OrderID", api_txn_id);
                        if (jsonObject.has("account_balance")) {
                            i.putExtra("AccountBalance", jsonObject.getString("account_balance"));
                        }
                        startActivity(i);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses an Aadhaar Pay reply with the same defaults and status styling as cash withdrawal and
     * shows it in its own dialog. OK dismisses the dialog and finishes the screen for success (1)
     * or pending (3). For failure (2) or any other status the form stays open with its entries.
     */
    @SuppressLint("SetTextI18n")
    public final void showAadhaarPayResult(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");

            String txn_amount = "";
            String rrn = "";
            String client_ref_id = "";
            String balance = "0.00";
            String message = "";
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                txn_amount = data.getString("amount");
                rrn = data.getString("bankrrn");
                client_ref_id = data.getString("clientrefno");
                balance = data.getString("balanceamount");
            }
            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.aadhaar_pay_view, null);

            FloatingActionButton fab = view.findViewById(R.id.fab);

            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvBankReferenceNumber = view.findViewById(R.id.tvBankReferenceNumber);
            TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);
            TextView tvStatus = view.findViewById(R.id.tvStatus);
            Button btnOK = view.findViewById(R.id.btnOK);
            TextView tvBalance = view.findViewById(R.id.tvBalance);
            TextView tvMessage = view.findViewById(R.id.tvMessage);

            tvAmount.setText(txn_amount);
            tvBankReferenceNumber.setText(rrn);
            tvTransactionID.setText(client_ref_id);
            tvBalance.setText(balance);
            tvMessage.setText(message);

            if (status.equals("1")) {
                fab.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                tvStatus.setText(R.string.transaction_success);
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else if (status.equals("2")) {
                fab.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                tvStatus.setText(R.string.transaction_failed);
                tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            } else if (status.equals("3")) {
                fab.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                tvStatus.setText(R.string.transaction_pending);
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.yellow));
            }

            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setView(view);
            // The dialog is final so the click listener can dismiss it. status is effectively
            // final, so the listener can read it too.
            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (status.equals("1") || status.equals("3")) {
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles two request codes. For location, a denial shows the enable-location dialog, whose
     * button asks again. Code 6874 comes from the Aadhaar field's camera request, and a grant
     * opens the scanner with request code 3. An empty grantResults, as when a request is
     * interrupted, counts as a denial.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            } else {
                showEnableLocationDialog();
            }
        } else if (requestCode == 6874) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(TeldevikAEPSActivity.this, BarcodeScanner.class);
                startActivityForResult(i, 3);
            } else {
                AppUtils.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * The dialog cannot be cancelled and has only a positive button, so leaving it always goes
     * through requestLocationPermission. If the permission is already granted, that call restarts
     * location updates.
     */
    public final void showEnableLocationDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.please_enable_location);
        dialog.setMessage(R.string.location_is_required_for_this_transaction);
        dialog.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        AlertDialog alertDialog = dialog.create();
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the form in a fixed order and stops at the first failure, flagging that field or
     * showing a toast. The order is: location fix, selected bank, bank name, Aadhaar, mobile,
     * amount (only for cash withdrawal and Aadhaar Pay), device chip, terms. On success it starts
     * the device app's INFO action with request code 0, or opens the store page if that package is
     * missing.
     */
    public void onCaptureFingerprintClick(View v) {
        // An empty or non-numeric amount becomes 0.0, which fails the amount check for the two
        // services that carry an amount.
        Double a = 0.0;
        try {
            a = Double.parseDouble(amount.getText().toString().trim());
        } catch (Exception e) {
            a = 0.0;
        }

        boolean isValid = true;
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showEnableLocationDialog();
            isValid = false;
        } else if (selectedBank == null) {
            isValid = false;
            bank.setError(getResources().getString(R.string.please_enter_bank));
            bank.requestFocus();
        } else {
            String bankName = FormFields.trimmedText(bank);

            // The bank field text must equal one of the names in allBanks, each name trimmed
            // first. equals is case-sensitive, so a name typed in different case fails even if the
            // bank exists.
            boolean bl = false;
            for (int i = 0; i < allBanks.size(); i++) {
                String bn = allBanks.get(i).getBankName();
                if (bn.trim().equals(bankName)) {
                    bl = true;
                }
            }

            if (!bl) {
                isValid = false;
                bank.setError(getResources().getString(R.string.please_enter_valid_bank));
                bank.requestFocus();
            } else if (FormFields.trimmedTextEquals(aadhaar, "")) {
                isValid = false;
                aadhaar.setError(getResources().getString(R.string.please_enter_aadhar_number));
                aadhaar.requestFocus();
            } else if (FormFields.trimmedLength(aadhaar) != 12) {
                isValid = false;
                aadhaar.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
                aadhaar.requestFocus();
            } else if (FormFields.trimmedTextEquals(mobile, "")) {
                isValid = false;
                mobile.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
                mobile.requestFocus();
            } else if (FormFields.trimmedLength(mobile) != 10 || !FormFields.isValidMobile(mobile)) {
                isValid = false;
                mobile.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
                mobile.requestFocus();
            } else if ((serviceType.compareTo(AEPSServiceType.CASH_WITHDRAWAL) == 0 || serviceType.compareTo(AEPSServiceType.AADHAAR_PAY) == 0) && a.compareTo(0.0) <= 0) {
                isValid = false;
                amount.setError(getResources().getString(R.string.please_enter_amount));
                amount.requestFocus();
            } else if (chip_group.getCheckedChipId() == -1) {
                isValid = false;
                AppUtils.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.please_select_device));
            } else if (!termsCheckBox.isChecked()) {
                isValid = false;
                AppUtils.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.please_check_terms_and_conditions));
            }
        }

        if (isValid) {
            // The package comes from the checked device chip. An installed app receives the INFO
            // intent; otherwise its store page opens.
            final String devicePackage = getDevicePackage(chip_group.getCheckedChipId());
            if (AppUtils.isPackageInstalled(TeldevikAEPSActivity.this, devicePackage)) {
                try {
                    // ask the RD service for its device info before capturing
                    Intent i = new Intent();
                    i.setAction("in.gov.uidai.rdservice.fp.INFO");
                    i.setPackage(devicePackage);
                    startActivityForResult(i, 0);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    AppUtils.showToast(TeldevikAEPSActivity.this, getResources().getString(R.string.no_application_found_to_perform_this_action));
                }
            } else {
                openPlayStore(devicePackage);
            }
        }
    }

    /**
     * Maps each device chip id to the RD service package that handles the fingerprint intents. Any
     * other id, including -1 for no selection, returns an empty string.
     */
    public final String getDevicePackage(int i) {
        if (i == R.id.chipMantra) {
            return "com.mantra.rdservice";
        } else if (i == R.id.chipMorpho) {
            return "com.scl.rdservice";
        } else if (i == R.id.chipStartek) {
            return "com.acpl.registersdk";
        } else if (i == R.id.chipTatvik) {
            return "com.tatvik.bio.tmf20";
        } else if (i == R.id.chipEvolute) {
            return "com.evolute.rdservice";
        } else if (i == R.id.chipSecuGen) {
            return "com.secugen.rdservice";
        } else if (i == R.id.chipAratek) {
            return "co.aratek.asix_gms.rdservice";
        } else if (i == R.id.chipPrecision) {
            return "com.precision.pb510.rdservice";
        } else if (i == R.id.chipNext) {
            return "com.nextbiometrics.onetouchrdservice";
        }
        return "";
    }

    /**
     * Opens the store listing for the package with a plain ACTION_VIEW on the web URL.
     * startActivity throws ActivityNotFoundException if nothing can handle the link.
     */
    public final void openPlayStore(String devicePackage) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + devicePackage));
        startActivity(i);
    }

    /**
     * Routes results by request code: 0 is the RD service INFO reply, 1 the capture reply, 3 the
     * Aadhaar scanner, 3333 the bank picker and 100 the location settings resolution. The 0 and 1
     * branches run inside try, so a null data after a cancelled capture only logs the exception.
     */
    @SuppressLint("MissingPermission")
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 0) {
                // Capture starts only when RdServiceReply.readDeviceInfo returns a value for the
                // INFO reply. Otherwise the flow stops with no message.
                if (RdServiceReply.readDeviceInfo(this, data) != null) {
                    // These FingerprintConfig fields are set and saved before capture. The PID
                    // options string below carries its own values separately.
                    FingerprintConfig.fingerCount = "1";
                    FingerprintConfig.irisCount = "0";
                    FingerprintConfig.faceCount = "0";
                    FingerprintConfig.fingerType = "1";
                    FingerprintConfig.timeout = "15000";
                    FingerprintConfig.posh = "";
                    FingerprintConfig.environment = "P";
                    FingerprintConfig.save();

                    final Intent captureFingerprint = new Intent();
                    captureFingerprint.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                    // The PID options ask for one finger with a 15000 ms timeout in the P
                    // environment. The intent goes to the same package as INFO, read again from
                    // the checked chip.
                    captureFingerprint.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"2\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>");
                    captureFingerprint.setPackage(getDevicePackage(chip_group.getCheckedChipId()));
                    startActivityForResult(captureFingerprint, 1);
                }
            } else if (requestCode == 1) {
                // PID data is kept on the activity because the transaction is sent later, from
                // onIpReceived, once the IP lookup returns.
                pidData = data.getStringExtra("PID_DATA");
                IpAddressFetcher ipAddressFetcher = new IpAddressFetcher(this, this, this);
                ipAddressFetcher.fetchIpAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These branches sit outside the try block, so they run for every result, and each one
        // checks RESULT_OK itself.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String number = data.getStringExtra("AadhaarNumber");
                    aadhaar.setText(number);
                }
            }
        } else if (requestCode == 3333) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The picker returns the chosen TeldevikAEPSBank as a Serializable extra,
                    // which replaces any bank selected through a chip.
                    selectedBank = (TeldevikAEPSBank) data.getSerializableExtra("Bank");
                    bank.setText(selectedBank.getBankName());
                }
            }
        } else if (requestCode == 100) {
            // RESULT_OK from the settings dialog means the user accepted the change, so updates
            // are requested again. A cancel brings back the enable-location dialog.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    showEnableLocationDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the transaction once the IP is known. Nothing is sent if pidData is null, for example
     * when capture returned without PID_DATA.
     */
    @Override
    public final void onIpReceived(String ipAddress) {
        if (pidData != null) {
            // Plays the default notification sound as the request is built.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();

            HashMap<String, String> params = new HashMap<>();

            params.put("bank", AppUtils.encrypt(selectedBank.getIinno()));
            FormFields.putEncryptedText(aadhaar, params, "aadhaar_number");
            FormFields.putEncryptedText(mobile, params, "customer_mobile");
            params.put("piddata", AppUtils.encrypt(pidData));
            // The amount is sent only for cash withdrawal and Aadhaar Pay, and the other services
            // send "0". This matches the validation, which checks the amount only for those two.
            params.put("amount", AppUtils.encrypt((serviceType.compareTo(AEPSServiceType.CASH_WITHDRAWAL) == 0 || serviceType.compareTo(AEPSServiceType.AADHAAR_PAY) == 0) ? FormFields.trimmedText(amount) : "0"));
            params.put("latitude", AppUtils.encrypt(latitude.toString()));
            params.put("longitude", AppUtils.encrypt(longitude.toString()));
            params.put("ip", AppUtils.encrypt(ipAddress));
            FormFields.putEncryptedText(bank, params, "bank_name");

            // requestType must be set before send so onResult parses the reply as a transaction.
            requestType = transactionRequest;
            String url = "";
            // Aadhaar Pay has its own URL and sends no service parameter. Every other service
            // posts to the shared transaction URL with serviceType as the service value.
            if (serviceType.compareTo(AEPSServiceType.AADHAAR_PAY) == 0) {
                url = ApiUrls.aadhaarPayUrl;
            } else {
                params.put("service", AppUtils.encrypt(serviceType.toString()));
                url = ApiUrls.transactionUrl;
            }

            ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, url, params, this, true);
            apiRequestTask.send();
        }
    }

    /**
     * Binds the views, applies the service type from the intent, prefills fields from extras,
     * sends the bank list request, wires the chip, touch and click listeners, and asks for
     * location. The bank chips created by that request's reply are what the four bank image
     * listeners search.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsactivity);

        // The lists start empty so the bank chip listener and the validation loop work before the
        // list reply arrives.
        allBanks = new ArrayList<>();
        supportedBanks = new ArrayList<>();

        // getSupportActionBar() is used without a null check, so the activity theme must provide
        // an action bar.
        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bank = findViewById(R.id.txtBank);
        mobile = findViewById(R.id.txtMobileNumber);
        aadhaar = findViewById(R.id.txtAadhaarNumber);
        submit = findViewById(R.id.btnCaptureFingerprint);
        amountBlock = findViewById(R.id.amountView);
        amount = findViewById(R.id.txtAmount);
        chip_group = findViewById(R.id.chip_group);
        chipGroupAmount = findViewById(R.id.cgAmount);
        chipGroupBank = findViewById(R.id.cgBank);
        ivBOB = findViewById(R.id.ivBOB);
        ivICICI = findViewById(R.id.ivICICI);
        ivAxis = findViewById(R.id.ivAxis);
        ivSBI = findViewById(R.id.ivSBI);
        termsCheckBox = findViewById(R.id.cbTerms);

        // Each bank image checks the chip whose text matches its hard-coded name, ignoring case.
        // The bank chip group listener then sets selectedBank. Until the bank list arrives there
        // are no chips, and a tap does nothing.
        ivSBI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < chipGroupBank.getChildCount(); i++) {
                    Chip chip = (Chip) chipGroupBank.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("STATE BANK OF INDIA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        ivAxis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < chipGroupBank.getChildCount(); i++) {
                    Chip chip = (Chip) chipGroupBank.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("AXIS BANK")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        ivICICI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < chipGroupBank.getChildCount(); i++) {
                    Chip chip = (Chip) chipGroupBank.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("ICICI Bank")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        ivBOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < chipGroupBank.getChildCount(); i++) {
                    Chip chip = (Chip) chipGroupBank.getChildAt(i);
                    if (chip.getText().toString().equalsIgnoreCase("BANK OF BARODA")) {
                        chip.setChecked(true);
                        break;
                    }
                }
            }
        });

        Intent intent = getIntent();
        // Without the AEPSService extra, serviceType stays 0 and none of the title or prefill
        // steps below run.
        if (intent.hasExtra("AEPSService")) {
            serviceType = intent.getIntExtra("AEPSService", 0);
            if (serviceType.compareTo(AEPSServiceType.BALANCE_ENQUIRY) == 0) {
                getSupportActionBar().setTitle(R.string.balance_enquiry);
                // Balance enquiry and mini statement need no amount, so the amount block is
                // hidden.
                amountBlock.setVisibility(View.GONE);
            } else if (serviceType.compareTo(AEPSServiceType.MINI_STATEMENT) == 0) {
                getSupportActionBar().setTitle(R.string.mini_statement);
                amountBlock.setVisibility(View.GONE);
            } else if (serviceType.compareTo(AEPSServiceType.CASH_WITHDRAWAL) == 0) {
                getSupportActionBar().setTitle(R.string.cash_withdrawal);
            } else if (serviceType.compareTo(AEPSServiceType.AADHAAR_PAY) == 0) {
                getSupportActionBar().setTitle(R.string.aadhaar_pay);
            }
            // Aadhaar and mobile are prefilled only when both extras are present.
            if (intent.hasExtra("aadhaar_number") && intent.hasExtra("mobile_number")) {
                String a = intent.getStringExtra("aadhaar_number");
                String m = intent.getStringExtra("mobile_number");
                aadhaar.setText(a);
                mobile.setText(m);
            }

            // A bank passed in from the caller becomes selectedBank directly, without a chip being
            // checked.
            if (intent.hasExtra("teldevik_bank")) {
                selectedBank = (TeldevikAEPSBank) intent.getSerializableExtra("teldevik_bank");
                bank.setText(selectedBank.getBankName());
            }
        }

        ViewUtils.configureButton(submit);

        // requestType is set before sending so the reply is parsed as a bank list. The request
        // carries no parameters.
        requestType = bankListRequest;
        HashMap<String, String> params = new HashMap<>();
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.bankListUrl, params, this, true);
        apiRequestTask.send();

        // Selecting a device whose RD service app is missing opens its store page immediately. The
        // empty string returned for an unknown id skips the check.
        chip_group.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull ChipGroup group, int checkedId) {
                final String devicePackage = getDevicePackage(checkedId);
                if (!devicePackage.isEmpty() && !AppUtils.isPackageInstalled(TeldevikAEPSActivity.this, devicePackage)) {
                    openPlayStore(devicePackage);
                }
            }
        });


        // Each preset amount chip writes its value into the amount field. Unchecking, with id -1,
        // matches no branch and clears the field.
        chipGroupAmount.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull ChipGroup group, int checkedId) {
                String a = "";
                if (checkedId == R.id.chip500) {
                    a = "500";
                } else if (checkedId == R.id.chip1000) {
                    a = "1000";
                } else if (checkedId == R.id.chip2000) {
                    a = "2000";
                } else if (checkedId == R.id.chip3000) {
                    a = "3000";
                } else if (checkedId == R.id.chip5000) {
                    a = "5000";
                } else if (checkedId == R.id.chip10000) {
                    a = "10000";
                }
                amount.setText(a);
            }
        });

        // Maps the checked chip's text back to its TeldevikAEPSBank by exact name match in
        // supportedBanks, the list the chips were built from, and copies the name into the bank
        // field. Unchecking clears both selectedBank and the field.
        chipGroupBank.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull ChipGroup group, int checkedId) {
                if (checkedId != -1) {
                    Chip chip = group.findViewById(checkedId);
                    String bankName = chip.getText().toString();

                    selectedBank = null;
                    for (int i = 0; i < supportedBanks.size(); i++) {
                        TeldevikAEPSBank aepsBank = supportedBanks.get(i);
                        String b = aepsBank.getBankName();
                        if (bankName.equals(b)) {
                            selectedBank = aepsBank;
                            break;
                        }
                    }

                    if (selectedBank != null) {
                        bank.setText(selectedBank.getBankName());
                    } else {
                        bank.setText("");
                    }
                } else {
                    selectedBank = null;
                    bank.setText("");
                }
            }
        });

        // Index 2 of getCompoundDrawables() is the right-hand drawable. Only taps that end on it
        // return true and are consumed. Other touches return false, so normal text editing is
        // kept. Without camera permission, the request uses code 6874 and the scanner opens from
        // onRequestPermissionsResult.
        aadhaar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // tap on the trailing drawable opens the barcode scanner
                    if (event.getRawX() >= (aadhaar.getRight() - aadhaar.getCompoundDrawables()[2].getBounds().width())) {
                        if (ContextCompat.checkSelfPermission(TeldevikAEPSActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.shouldShowRequestPermissionRationale(TeldevikAEPSActivity.this, Manifest.permission.CAMERA);
                            ActivityCompat.requestPermissions(TeldevikAEPSActivity.this, new String[]{Manifest.permission.CAMERA}, 6874);
                        } else {
                            Intent i = new Intent(TeldevikAEPSActivity.this, BarcodeScanner.class);
                            startActivityForResult(i, 3);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // The picker receives allBanks rather than only the supported subset, and its result
        // returns through request code 3333.
        bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(TeldevikAEPSActivity.this, TeldevikSelectBank.class);
                i.putExtra("BankList", allBanks);
                startActivityForResult(i, 3333);
            }
        });

        // Location is requested on every creation. The fix arrives later through the callback set
        // up in startLocationUpdates.
        requestLocationPermission();

        // The clickable label follows the app language code: Hindi text for hi, Marathi for mr,
        // English otherwise. Tapping it opens the terms URL in WebViewActivity.
        String label = "Terms and Conditions";
        if (AppUtils.getLanguageCode(TeldevikAEPSActivity.this).equals("hi")) {
            label = "नियम और शर्तों";
        } else if (AppUtils.getLanguageCode(TeldevikAEPSActivity.this).equals("mr")) {
            label = "अटी व शर्तींशी";
        }
        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{new Pair<>(label, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(TeldevikAEPSActivity.this, WebViewActivity.class);
                i.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                i.putExtra("Url", AppConstants.termsUrl);
                startActivity(i);
            }
        })});
    }

    /**
     * Removes the location callback in case the single-fix callback has not already removed
     * itself, so updates do not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        if (fusedLocationProviderClient != null && locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * Up navigation behaves like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
