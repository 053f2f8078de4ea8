/*
 * Drives an Aadhaar-based banking form that runs a balance enquiry, a mini statement or a cash
 * withdrawal, picked by the "AEPSService" intent extra. onCreate loads the bank list from the
 * server, starts a one-shot location fix and wires the chips, logos and fields. A capture tap
 * validates the form and then chains two external RD-service activities: an INFO call (request 0)
 * and a fingerprint CAPTURE call (request 1). The captured PID data goes into an encrypted
 * transaction request. The shared currentRequest field tells onResult which server reply it is
 * parsing, so each request must set it before sending.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import com.fennotro.data.IgnoreResultListener;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.DeviceChecks;
import com.fennotro.data.FormFields;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import aeps.AEPSService;
import aeps.PidData;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import aeps.RdDeviceInfo;
import aeps.RdServiceReply;
import com.fennotro.AppConstants;
import com.fennotro.WebViewActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.instant_pay.data.InstantPayBank;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatementDetails;

import fingerprint.FingerprintConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that every ApiRequestTask started here reports back through
 * onResult with the raw response text and an error flag.
 */
public class AEPSActivity extends AppCompatActivity implements ResponseListener {

    /**
     * Used both as the default service type and as the first array index in the status reply.
     */
    public static final int ZERO_INDEX = 0;
    public EditText bankEditText, mobileEditText, aadhaarEditText, amountEditText;
    public Button fingerprintButton;
    public ChipGroup deviceGroup, amountGroup, bankGroup;
    public CheckBox termsCheckBox;
    /**
     * allBanks holds every bank the server returns and is used for name validation and the bank
     * picker; eligibleBanks holds only the subset shown as quick-select chips.
     */
    public ArrayList<InstantPayBank> allBanks, eligibleBanks;
    /**
     * Stays null until a chip, the bank picker result (request 3333) or the "instant_pay_bank"
     * extra sets it; validation refuses to capture while it is null.
     */
    public InstantPayBank selectedBank = null;
    public ImageView sbiLogo, iciciLogo, bobLogo, axisLogo;
    public LinearLayout amountView;

    /**
     * Device info read in the INFO step (request 0) and kept so the CAPTURE step (request 1) can
     * pass it to RdServiceReply.readPidData.
     */
    public RdDeviceInfo captureResult;

    /**
     * Set just before each ApiRequestTask is sent and read by onResult to choose the parser; there
     * is a single field, so only the latest request's type is remembered.
     */
    public Integer currentRequest = 0;
    /**
     * These are instance Integer objects, so the code compares them with compareTo rather than ==.
     */
    public final Integer REQUEST_BANKS = 1, REQUEST_TRANSACTION = 2, REQUEST_TRANSACTION_STATUS = 3;
    /**
     * Holds one of the AEPSService codes from the launch intent; it sets the screen title, the
     * amount field's visibility, the "service" and "amount" request values and the onResult
     * branch.
     */
    public Integer serviceType = ZERO_INDEX;

    /**
     * Both are created in requestLocationUpdates and kept as fields so onDestroy can remove any
     * location updates that are still active.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    /**
     * Matched in onRequestPermissionsResult to tell the location permission reply apart from the
     * camera one (6874).
     */
    public final Integer locationPermissionRequestCode = 101;
    /**
     * A value of 0.0 for both means no location fix has arrived yet, and onCaptureFingerprintClick
     * blocks the capture in that case.
     */
    public Double latitude = 0.0, longitude = 0.0;

    /**
     * Dispatches the server reply on currentRequest: the bank list fills the chips, a transaction
     * reply is handled per serviceType, and a status reply opens the receipt screen.
     */
    @Override
    public void onResult(String outputResponse, boolean hasError) {
        // Replies flagged as errors are dropped here without any message to the user, and
        // currentRequest is left unchanged.
        if (hasError) return;
        if (currentRequest.compareTo(REQUEST_BANKS) == 0) {
            // Both lists are replaced before parsing, so a reply with a status other than "1", or
            // one that fails to parse, leaves them empty and the chip group below is cleared.
            allBanks = new ArrayList<>();
            eligibleBanks = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(outputResponse);
                // Only the string status "1" counts as success; any other value shows the server's
                // "message" as a toast.
                if (jsonObject.getString("status").equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String bank_name = object.getString("bank_name");
                        String bank_iin = object.getString("bank_iin");
                        InstantPayBank instantPayBank = new InstantPayBank(bank_name, bank_iin);
                        allBanks.add(instantPayBank);
                        // Eligibility is a case-insensitive match against four fixed bank names.
                        // Every bank still goes into allBanks, but only matches get a chip.
                        if (bank_name.equalsIgnoreCase("STATE BANK OF INDIA") || bank_name.equalsIgnoreCase("ICICI Bank") || bank_name.equalsIgnoreCase("AXIS BANK") || bank_name.equalsIgnoreCase("BANK OF BARODA")) {
                            eligibleBanks.add(instantPayBank);
                        }
                    }
                } else {
                    AppUtils.showToast(this, jsonObject.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Rebuilds the quick-select chips from eligibleBanks. The chip text is the exact bank
            // name, which the bankGroup listener later matches against eligibleBanks.
            bankGroup.removeAllViews();
            for (int i = 0; i < eligibleBanks.size(); i++) {
                Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.chip_bank_view, null);
                chip.setText(eligibleBanks.get(i).getBank_name());
                bankGroup.addView(chip);
            }
        }
        else if (currentRequest.compareTo(REQUEST_TRANSACTION) == 0) {
            // A transaction reply is interpreted by the service that was requested, not by
            // anything in the reply itself.
            if (serviceType.compareTo(AEPSService.BALANCE_ENQUIRY) == 0) {
                try {
                    JSONObject object = new JSONObject(outputResponse);
                    if (object.getString("status").equals("1")) {
                        JSONObject data = object.getJSONObject("data");

                        // The reply may use either of two key spellings; has() picks
                        // "accountNumber" or "bankAccountBalance" when present and otherwise falls
                        // back to "account_no" or "balance".
                        String accountNumber = data.getString(data.has("accountNumber") ? "accountNumber" : "account_no");
                        String accountBalance = data.getString(data.has("bankAccountBalance") ? "bankAccountBalance" : "balance");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        View dialogView = LayoutInflater.from(this).inflate(R.layout.balance_enquiry_view, null);
                        final TextView tvAccountBalance = dialogView.findViewById(R.id.tvAccountBalance);
                        final TextView tvAccountNumber = dialogView.findViewById(R.id.tvAccountNumber);

                        Button btnOK = dialogView.findViewById(R.id.btnOK), btnCashWithdrawal = dialogView.findViewById(R.id.btnCashWithdrawal);
                        // The shared balance layout includes a cash withdrawal button that is
                        // hidden here, so OK is the only visible way to close the dialog.
                        btnCashWithdrawal.setVisibility(View.GONE);
                        tvAccountBalance.setText(accountBalance);
                        tvAccountNumber.setText(accountNumber);
                        // Making it non-cancelable means back presses and outside taps do not
                        // close it, so the button listeners below are the only exits.
                        dialog.setView(dialogView).setCancelable(false);
                        final Dialog alertDialog = dialog.create();
                        // A transparent window background lets the custom layout's own shape show
                        // instead of the default dialog frame.
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // Any exception from show() is caught and only printed, so a failed show
                        // leaves the activity running without a dialog.
                        try {
                            alertDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        btnOK.setOnClickListener(v -> {
                            alertDialog.dismiss();
                        });
                        btnCashWithdrawal.setOnClickListener(v -> {
                            alertDialog.dismiss();
                        });
                    } else {
                        AppUtils.showToast(this, object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (serviceType.compareTo(AEPSService.MINI_STATEMENT) == 0) {
                try {
                    JSONObject object = new JSONObject(outputResponse);
                    if (object.getString("status").equals("1")) {
                        JSONObject data = object.getJSONObject("data");

                        // Uses the same dual key spelling as the balance branch, and both
                        // "miniStatement" and "mini_statement" are accepted for the entry array.
                        String accountNo = data.has("accountNumber") ? data.getString("accountNumber") : data.getString("account_no");
                        String balance = data.has("bankAccountBalance") ? data.getString("bankAccountBalance") : data.getString("balance");

                        JSONArray miniStatementArray;
                        if (data.has("miniStatement")) {
                            miniStatementArray = data.getJSONArray("miniStatement");
                        } else {
                            miniStatementArray = data.getJSONArray("mini_statement");
                        }
                        // Entries are grouped by their exact date string in order of first
                        // appearance. For example, entries dated A, B, A become two groups: A with
                        // two details in reply order, then B with one.
                        ArrayList<MiniStatement> miniStatements = new ArrayList<>();

                        for (int i = 0; i < miniStatementArray.length(); i++) {
                            JSONObject jsonObject = miniStatementArray.getJSONObject(i);

                            String date = jsonObject.getString("date");
                            String txnType = jsonObject.getString("txnType");
                            String amount = jsonObject.getString("amount");
                            String narration = jsonObject.getString("narration");

                            MiniStatementDetails miniStatementDetails = new MiniStatementDetails(txnType, amount, narration);

                            // A linear scan checks whether a group for this date already exists; a
                            // second scan below finds its index to append to it.
                            Boolean dateFound = false;
                            for (MiniStatement miniStatement : miniStatements) {
                                if (miniStatement.getDate().equals(date)) {
                                    dateFound = true;
                                    break;
                                }
                            }

                            if (dateFound) {
                                for (int j = 0; j < miniStatements.size(); j++) {
                                    MiniStatement statement = miniStatements.get(j);
                                    if (statement.getDate().equals(date)) {
                                        ArrayList<MiniStatementDetails> miniStatementDetailsArrayList = statement.getDetailsList();
                                        miniStatementDetailsArrayList.add(miniStatementDetails);
                                        // The details list is changed in place, then stored back
                                        // into the statement and the statement back into the list
                                        // at the same index.
                                        statement.setDetailsList(miniStatementDetailsArrayList);
                                        miniStatements.set(j, statement);
                                        break;
                                    }
                                }
                            } else {
                                // The first entry for a new date starts a group with a one-item
                                // details list.
                                ArrayList<MiniStatementDetails> statementDetails = new ArrayList<>();
                                statementDetails.add(miniStatementDetails);

                                miniStatements.add(new MiniStatement(date, statementDetails));
                            }
                        }

                        // Besides the statement, the current Aadhaar number, mobile number and
                        // selected bank are passed on to ViewStatement.
                        Intent intent = new Intent(this, ViewStatement.class);
                        intent.putExtra("account_no", accountNo);
                        intent.putExtra("balance", balance);
                        // The ArrayList goes through the Serializable overload of putExtra.
                        intent.putExtra("mini_statement", miniStatements);
                        intent.putExtra("aadhaar_number", aadhaarEditText.getText().toString().trim());
                        intent.putExtra("mobile_number", mobileEditText.getText().toString().trim());
                        intent.putExtra("instant_pay_bank", selectedBank);
                        startActivity(intent);
                        // finish() removes this form from the back stack, so going back from
                        // ViewStatement does not return to the filled form.
                        finish();
                    } else {
                        AppUtils.showToast(this, object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (serviceType.compareTo(AEPSService.CASH_WITHDRAWAL) == 0) {
                try {
                    JSONObject object = new JSONObject(outputResponse);
                    String status = object.getString("status");

                    // Defaults used when the reply has no "data" object: blank amount, reference
                    // and transaction ID, and a balance of "0.00".
                    String amount = "", referenceNumber = "", transactionID = "", balance = "0.00", message = "";
                    if (object.has("data")) {
                        JSONObject data = object.getJSONObject("data");
                        amount = data.getString("amount");
                        // The bank reference comes from "operatorId" when present, otherwise from
                        // "opr_id"; the balance uses the same dual spelling as the other branches.
                        referenceNumber = data.getString(data.has("operatorId") ? "operatorId" : "opr_id");
                        transactionID = data.getString("txn_id");
                        balance = data.getString(data.has("bankAccountBalance") ? "bankAccountBalance" : "balance");
                    }
                    if (object.has("message")) {
                        message = object.getString("message");
                    }

                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.cash_withdrawal_view, null);

                    final FloatingActionButton fab = dialogView.findViewById(R.id.fab);
                    final TextView tvAmount = dialogView.findViewById(R.id.tvAmount), tvBankReferenceNumber = dialogView.findViewById(R.id.tvBankReferenceNumber), tvTransactionID = dialogView.findViewById(R.id.tvTransactionID), tvStatus = dialogView.findViewById(R.id.tvStatus), tvBalance = dialogView.findViewById(R.id.tvBalance), tvMessage = dialogView.findViewById(R.id.tvMessage);
                    final Button btnOK = dialogView.findViewById(R.id.btnOK), btnPrint = dialogView.findViewById(R.id.btnPrint);
                    btnPrint.setVisibility(View.GONE);
                    tvAmount.setText(amount);
                    tvBankReferenceNumber.setText(referenceNumber);
                    tvTransactionID.setText(transactionID);
                    tvBalance.setText(balance);
                    tvMessage.setText(message);

                    // Status "1", "2" and "3" choose the success, failed and pending icon, text
                    // and colour; any other status keeps whatever the layout declares.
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

                    // Same non-cancelable, transparent-background dialog setup as the balance
                    // enquiry; the print button is hidden, so OK is the visible exit.
                    dialog.setView(dialogView).setCancelable(false);
                    final Dialog alertDialog = dialog.create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    try {
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    btnOK.setOnClickListener(v -> {
                        alertDialog.dismiss();
                    });

                    btnPrint.setOnClickListener(v -> {
                        alertDialog.dismiss();
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (currentRequest.compareTo(REQUEST_TRANSACTION_STATUS) == 0) {
            try {
                // Required keys are read with getString, so a missing one throws and is caught at
                // the bottom, and no receipt is shown.
                JSONArray jsonArray = new JSONArray(outputResponse);
                if (jsonArray.length() > 0) {
                    JSONObject object = jsonArray.getJSONObject(ZERO_INDEX);
                    String rrn = object.getString("rrn");
                    String txnID = object.getString("txn_id");
                    object.getString("operator_id");
                    String amount = object.getString("amount");
                    // Optional keys default to an empty string here and in the block below instead
                    // of throwing.
                    String bankName = object.has("bank_name") ? object.getString("bank_name") : "";
                    String createdAt = object.getString("created_at");
                    String status = object.getString("status");
                    String surcharge = object.getString("surcharge");
                    String commission = object.getString("commission");
                    String message = object.getString("description");
                    String operatorName = object.getString("operator_name");
                    object.getString("id");

                    // Each money string is parsed on its own, and text that cannot be parsed
                    // becomes zero. For example, amount "abc" gives a receipt amount of "0.00".
                    BigDecimal transactionAmount, commissionAmount, surchargeAmount;
                    try {
                        transactionAmount = new BigDecimal(amount);
                    } catch (Exception e) {
                        transactionAmount = BigDecimal.ZERO;
                    }

                    try {
                        commissionAmount = new BigDecimal(commission);
                    } catch (Exception e) {
                        commissionAmount = BigDecimal.ZERO;
                    }

                    try {
                        surchargeAmount = new BigDecimal(surcharge);
                    } catch (Exception e) {
                        surchargeAmount = BigDecimal.ZERO;
                    }

                    // Optional receipt fields; a missing key gives an empty string on the receipt.
                    String accountNumber = object.has("account_number") ? object.getString("account_number") : "";
                    String IFSCCode = object.has("ifsc") ? object.getString("ifsc") : "";
                    String beneficiaryName = object.has("bene_name") ? object.getString("bene_name") : "";
                    String aadhaarNumber = object.has("aadhaar_uid") ? object.getString("aadhaar_uid") : "";
                    String orderID = object.has("api_txn_id") ? object.getString("api_txn_id") : "";

                    // Starts as the current time, so when created_at does not match "yyyy-MM-dd
                    // HH:mm:ss" the receipt shows the moment of display instead.
                    Date transactionDate = new Date();
                    try {
                        transactionDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Rewrites the timestamp as day/month/year with a 12-hour clock and an AM/PM
                    // marker.
                    String printedDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(transactionDate);
                    String commissionLabel = "";
                    // compareTo returns 1 only when the surcharge is above zero. Surcharge "2.5"
                    // with commission "1" gives the surcharge label and "2.50"; surcharge "0" with
                    // commission "1.234" gives the commission label and "1.23".
                    if (surchargeAmount.compareTo(BigDecimal.ZERO) == 1) {
                        commissionLabel = getResources().getString(R.string.surcharge);
                        commission = surchargeAmount.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    } else {
                        commissionLabel = getResources().getString(R.string.commission);
                        commission = commissionAmount.setScale(2, RoundingMode.HALF_UP).toPlainString();
                    }

                    // The raw status is compared with the TransactionStatus enum names and
                    // replaced by a localized word.
                    if (status.equals(TransactionStatus.SUCCESS.toString())) {
                        status = getResources().getString(R.string.success);
                    } else if (status.equals(TransactionStatus.FAILED.toString())) {
                        status = getResources().getString(R.string.failed);
                    } else if (status.equals(TransactionStatus.PENDING.toString())) {
                        status = getResources().getString(R.string.pending);
                    } else {
                        // A status that matches none of the three enum names is shown as blank.
                        status = "";
                    }

                    // Replaces every word character that has at least four more word characters
                    // after it, so only the last four remain: "123456789012" becomes
                    // "XXXXXXXX9012".
                    String maskAadhaarNumber = aadhaarNumber.replaceAll("\\w(?=\\w{4})", "X");

                    Intent intent = new Intent(this, AEPSReceipt.class);
                    // The amount is always sent with two decimals, rounded half up, so "100"
                    // becomes "100.00".
                    intent.putExtra("Amount", transactionAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    intent.putExtra("Date", printedDate);
                    intent.putExtra("BeneficiaryName", beneficiaryName);
                    intent.putExtra("AccountNumber", accountNumber);
                    intent.putExtra("Bank", bankName);
                    intent.putExtra("IFSCCode", IFSCCode);
                    intent.putExtra("Operator", operatorName);
                    intent.putExtra("RRN", rrn);
                    intent.putExtra("TransactionID", txnID);
                    intent.putExtra("CommissionLabel", commissionLabel);
                    intent.putExtra("Commission", commission);
                    intent.putExtra("Message", message);
                    intent.putExtra("Status", status);
                    intent.putExtra("AadhaarNumber", maskAadhaarNumber);
                    intent.putExtra("OrderID", orderID);

                    // The balance extra is added only when the reply has it, so the receipt must
                    // cope with it being absent.
                    if (object.has("account_balance"))
                        intent.putExtra("AccountBalance", object.getString("account_balance"));

                    // As with the statement, finish() keeps the form out of the back stack once
                    // the receipt opens.
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both permission branches send the same request, and its answer comes back in
     * onRequestPermissionsResult. When permission is already granted, location updates start at
     * once.
     */
    public final void checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
            }
        } else {
            requestLocationUpdates();
        }
    }

    /**
     * Checks the device's location settings first and only asks for updates once they pass. The
     * first delivered fix fills latitude and longitude.
     */
    public final void requestLocationUpdates() {
        locationClient = new FusedLocationProviderClient(this);
        SettingsClient locationSettingsClient = new SettingsClient(this);
        // The callback removes itself on its first result, so updates are one-shot. A null last
        // location leaves the coordinates at 0.0 and shows a toast.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // The removal runs asynchronously; IgnoreResultListener is attached to its
                // completion, scoped to this activity.
                locationClient.removeLocationUpdates(this).addOnCompleteListener(AEPSActivity.this, new IgnoreResultListener());
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(AEPSActivity.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // The request object comes from DeviceChecks and its priority is set to 100 before being
        // wrapped in a one-item list for the settings check.
        LocationRequest locationRequest = DeviceChecks.newLocationRequest();
        locationRequest.setPriority(100);
        Task<LocationSettingsResponse> task = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(locationRequest), false, false, locationSettingsClient);

        // Updates are requested only after the settings check succeeds, on the looper of the
        // thread running this listener.
        task.addOnSuccessListener(this, locationSettingsResponse -> {
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        });
        // The failure is cast to ApiException to read its status code; codes other than the two
        // handled here produce no feedback.
        task.addOnFailureListener(this, e -> {
            int statusCode = ((ApiException) e).getStatusCode();
            // A status code of 8502 only shows the gps_not_enabled toast, with no way to fix it
            // from here.
            if (statusCode == 8502) {
                String message = getResources().getString(R.string.gps_not_enabled);
                AppUtils.showToast(this, message);
            } else if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                try {
                    ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                    // Shows the system dialog for changing location settings; its outcome comes
                    // back to onActivityResult as request 100.
                    resolvableApiException.startResolutionForResult(AEPSActivity.this, 100);
                } catch (IntentSender.SendIntentException sendIntentException) {
                    String message = getResources().getString(R.string.unable_to_execute_request);
                    AppUtils.showToast(this, message);
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed, and its only button restarts the permission check, which can
     * lead back to this dialog if location is refused again.
     */
    public final void showLocationDisabledDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false)
                .setTitle(R.string.please_enable_location)
                .setMessage(R.string.location_is_required_for_this_transaction)
                .setPositiveButton(R.string.enable_location, (dialog1, which) -> {
                    checkLocationPermission();
                });
        Dialog alertDialog = dialog.create();
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the RD-service chain (0 then 1) inside a try block, then the bank picker (3333), the
     * barcode scanner (3) and the location settings result (100) after it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 0 is the RD-service INFO reply started by onCaptureFingerprintClick; a
            // non-null device info starts the capture step.
            if (requestCode == 0) {
                captureResult = RdServiceReply.readDeviceInfo(this, data);
                if (captureResult != null) {
                    // Fills the static FingerprintConfig fields before createPidOptions runs.
                    FingerprintConfig.fCount = "1";
                    FingerprintConfig.fType = "0";
                    FingerprintConfig.iCount = "0";
                    FingerprintConfig.pCount = "1";
                    FingerprintConfig.timeout = "15000";
                    FingerprintConfig.wadh = "";
                    FingerprintConfig.env = "P";

                    FingerprintConfig.createPidOptions();
                    Intent samplePidIntent = new Intent();
                    samplePidIntent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                    // The capture intent carries a fixed PidOptions XML in PID_OPTIONS: one
                    // finger, production environment, 15000 ms timeout.
                    samplePidIntent.putExtra("PID_OPTIONS", "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"2\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>");
                    // The device chip's package is set on the intent so the capture goes to the
                    // same RD service that answered the INFO call.
                    String deviceIntentPackage = getRdServicePackage(deviceGroup.getCheckedChipId());
                    samplePidIntent.setPackage(deviceIntentPackage);
                    // The capture result comes back to this method as request 1.
                    startActivityForResult(samplePidIntent, 1);
                }
            } else if (requestCode == 1) {
                PidData pidData = RdServiceReply.readPidData(this, data, captureResult);
                if (pidData != null) {
                    // Plays the default notification sound to signal a completed capture before
                    // the request is built.
                    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r2 = RingtoneManager.getRingtone(getApplicationContext(), notificationSound);
                    r2.play();

                    // Coordinates are sent with exactly four decimals, e.g. 19.07609 becomes
                    // 19.0761. The DecimalFormat uses US symbols, so the values are plain decimals.
                    DecimalFormat decimalFormat = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                    decimalFormat.setMinimumFractionDigits(4);
                    decimalFormat.setMaximumFractionDigits(4);

                    HashMap<String, String> map = new HashMap<>();
                    // Only cash withdrawal sends the typed amount; the other services send "0".
                    // Every value in this map passes through AppUtils.encrypt.
                    map.put("amount", AppUtils.encrypt(serviceType.compareTo(AEPSService.CASH_WITHDRAWAL) == 0 ? amountEditText.getText().toString().trim() : "0"));
                    map.put("aadhaar_uid", AppUtils.encrypt(aadhaarEditText.getText().toString().trim()));
                    // selectedBank is non-null here because validation blocked the capture while
                    // it was null.
                    map.put("bankiin", AppUtils.encrypt(selectedBank.getBank_iin()));
                    // latitude and longitude are formatted with the four-decimal format above.
                    map.put("latitude", AppUtils.encrypt(decimalFormat.format(latitude)));
                    map.put("longitude", AppUtils.encrypt(decimalFormat.format(longitude)));
                    map.put("mobile", AppUtils.encrypt(mobileEditText.getText().toString().trim()));
                    map.put("service", AppUtils.encrypt(serviceType.toString()));

                    map.put("pidDataType", AppUtils.encrypt(pidData.pidDataType));
                    map.put("pidData", AppUtils.encrypt(pidData.pidData));
                    map.put("ci", AppUtils.encrypt(pidData.ci));
                    map.put("dc", AppUtils.encrypt(pidData.dc));
                    map.put("dpId", AppUtils.encrypt(pidData.dpId));
                    map.put("errCode", AppUtils.encrypt(pidData.errCode));
                    map.put("errInfo", AppUtils.encrypt(pidData.errInfo));
                    map.put("fCount", AppUtils.encrypt(pidData.fCount));
                    map.put("hmac", AppUtils.encrypt(pidData.hmac));
                    map.put("iCount", AppUtils.encrypt(pidData.iCount));
                    map.put("mc", AppUtils.encrypt(pidData.mc));
                    map.put("mi", AppUtils.encrypt(pidData.mi));
                    map.put("nmPoints", AppUtils.encrypt(pidData.nmPoints));
                    map.put("pCount", AppUtils.encrypt(pidData.pCount));
                    map.put("pType", AppUtils.encrypt(pidData.pType));
                    map.put("qScore", AppUtils.encrypt(pidData.qScore));
                    map.put("rdsId", AppUtils.encrypt(pidData.rdsId));
                    map.put("rdsVer", AppUtils.encrypt(pidData.rdsVer));
                    map.put("sessionKey", AppUtils.encrypt(pidData.sessionKey));
                    map.put("srno", AppUtils.encrypt(pidData.srno));
                    map.put("user_agent", AppUtils.encrypt(Build.MODEL));
                    // The bank name is taken from the text field, while the IIN above comes from
                    // selectedBank.
                    map.put("bank_name", AppUtils.encrypt(bankEditText.getText().toString().trim()));

                    map.put("fType", AppUtils.encrypt(pidData.fType));
                    map.put("sysid", AppUtils.encrypt(pidData.sysid));
                    map.put("ts", AppUtils.encrypt(pidData.ts));

                    // currentRequest is set before send so onResult parses the reply as a
                    // transaction.
                    currentRequest = REQUEST_TRANSACTION;
                    new ApiRequestTask(this, this, ApiUrls.AEPS_TRANSACTION, map, this, true).send();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getResources().getString(R.string.unable_to_execute_request));
            return;
        }
        // Request 3 is the barcode scanner launched from the Aadhaar field; on success its
        // "AadhaarNumber" extra fills that field.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    aadhaarEditText.setText(data.getStringExtra("AadhaarNumber"));
                }
            }
        } else if (requestCode == 3333) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    selectedBank = (InstantPayBank) data.getSerializableExtra("Bank");
                    bankEditText.setText(selectedBank.getBank_name());
                }
            }
        } else if (requestCode == 100) {
            switch (resultCode) {
                case RESULT_OK:
                    requestLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    showLocationDisabledDialog();
                    break;
            }
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, marking the failing field
     * and focusing it where there is one. Only when all checks pass does it start the RD-service
     * INFO call.
     */
    public void onCaptureFingerprintClick(View view) {
        Boolean cancel = false;
        View focusView = null;
        Double amount;
        // An amount that is empty or not a number becomes 0.0, which fails only the cash
        // withdrawal check below.
        try {
            amount = Double.parseDouble(amountEditText.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }
        // Location comes first: with no fix (both 0.0) the blocking location dialog opens and no
        // field errors are shown.
        if ((longitude.compareTo(0.0) == 0) && (latitude.compareTo(0.0) == 0)) {
            cancel = true;
            showLocationDisabledDialog();
        } else if (selectedBank == null) {
            bankEditText.setError(getResources().getString(R.string.please_enter_bank));
            focusView = bankEditText;
            cancel = true;
        } else {
            // The typed bank text must exactly equal a trimmed name in allBanks; the loop keeps
            // scanning after a match, which does not change the result.
            String bankName = FormFields.trimmedText(bankEditText);
            Boolean valid = false;
            for (int i = 0; i < allBanks.size(); i++) {
                if (allBanks.get(i).getBank_name().trim().equals(bankName)) {
                    valid = true;
                }
            }

            if (!valid) {
                bankEditText.setError(getResources().getString(R.string.please_enter_valid_bank));
                focusView = bankEditText;
                cancel = true;
            } else {
                if (FormFields.trimmedTextEquals(aadhaarEditText, "")) {
                    aadhaarEditText.setError(getResources().getString(R.string.please_enter_aadhar_number));
                    focusView = aadhaarEditText;
                    cancel = true;
                } else {
                    // The Aadhaar number must be exactly 12 characters after trimming; its
                    // contents are not checked here.
                    if (FormFields.trimmedLength(aadhaarEditText) != 12) {
                        aadhaarEditText.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
                        focusView = aadhaarEditText;
                        cancel = true;
                    } else {
                        if (FormFields.trimmedTextEquals(mobileEditText, "")) {
                            mobileEditText.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
                            focusView = mobileEditText;
                            cancel = true;
                        } else {
                            // The mobile number must be 10 characters long and also pass
                            // FormFields.isValidMobile.
                            if (!(FormFields.trimmedLength(mobileEditText) == 10 && FormFields.isValidMobile(mobileEditText))) {
                                mobileEditText.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
                                focusView = mobileEditText;
                                cancel = true;
                            } else if (serviceType.compareTo(AEPSService.CASH_WITHDRAWAL) == 0 && amount.compareTo(0.0) <= 0) {
                                amountEditText.setError(getResources().getString(R.string.please_enter_amount));
                                focusView = amountEditText;
                                cancel = true;
                            } else if (deviceGroup.getCheckedChipId() == -1) {
                                AppUtils.showToast(this, getResources().getString(R.string.please_select_device));
                                cancel = true;
                            } else if (!termsCheckBox.isChecked()) {
                                AppUtils.showToast(this, getResources().getString(R.string.please_check_terms_and_conditions));
                                cancel = true;
                            }
                        }
                    }
                }
            }
        }

        // Toast-only failures leave focusView null, so nothing gets focus.
        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            String packageName = getRdServicePackage(deviceGroup.getCheckedChipId());
            // If the device's RD service is not installed, its store page opens instead of the
            // INFO call.
            if (AppUtils.isPackageInstalled(this, packageName)) {
                try {
                    Intent rdServiceIntent = new Intent();
                    rdServiceIntent.setAction("in.gov.uidai.rdservice.fp.INFO");
                    rdServiceIntent.setPackage(packageName);
                    // The INFO reply comes back to onActivityResult as request 0, which then
                    // starts the capture.
                    startActivityForResult(rdServiceIntent, 0);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    AppUtils.showToast(this, getResources().getString(R.string.no_application_found_to_perform_this_action));
                }
            } else {
                openPlayStoreForPackage(packageName);
            }
        }
    }

    /**
     * Routes the location permission result to updates or the blocking dialog, and the camera
     * permission result to the barcode scanner or a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionRequestCode) {
            // An empty results array, which can happen when the request is interrupted, counts as
            // denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                requestLocationUpdates();
            } else {
                showLocationDisabledDialog();
            }
        } else if (requestCode == 6874) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                startActivityForResult(new Intent(AEPSActivity.this, BarcodeScanner.class), 3);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Maps the device chip ids to RD-service package names for the INFO and CAPTURE intents and
     * for the install check.
     */
    public final String getRdServicePackage(int checkedChipId) {
        // Any id not listed, including -1 for no selection, returns an empty string; the device
        // chip listener skips empty names.
        String packageName = "";
        if (checkedChipId == R.id.chipMantra) {
            packageName = "com.mantra.rdservice";
        } else if (checkedChipId == R.id.chipMorpho) {
            packageName = "com.scl.rdservice";
        } else if (checkedChipId == R.id.chipStartek) {
            packageName = "com.acpl.registersdk";
        } else if (checkedChipId == R.id.chipTatvik) {
            packageName = "com.tatvik.bio.tmf20";
        } else if (checkedChipId == R.id.chipEvolute) {
            packageName = "com.evolute.rdservice";
        } else if (checkedChipId == R.id.chipSecuGen) {
            packageName = "com.secugen.rdservice";
        } else if (checkedChipId == R.id.chipAratek) {
            packageName = "co.aratek.asix_gms.rdservice";
        } else if (checkedChipId == R.id.chipPrecision) {
            packageName = "com.precision.pb510.rdservice";
        } else if (checkedChipId == R.id.chipNext) {
            packageName = "com.nextbiometrics.onetouchrdservice";
        }
        return packageName;
    }

    /**
     * Appends the package name to the store URL and opens it with a plain view intent.
     */
    public final void openPlayStoreForPackage(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=".concat(packageName)));
        startActivity(intent);
    }

    /**
     * Sets up the form and its listeners, applies the launch extras, sends the bank list request
     * and starts the location permission check. Bank chips appear later, once onResult handles
     * REQUEST_BANKS.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsactivity);

        // Empty lists from the start keep the validation loop and the picker working before the
        // bank reply arrives.
        allBanks = new ArrayList<>();
        eligibleBanks = new ArrayList<>();

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bankEditText = findViewById(R.id.txtBank);
        mobileEditText = findViewById(R.id.txtMobileNumber);
        aadhaarEditText = findViewById(R.id.txtAadhaarNumber);
        fingerprintButton = findViewById(R.id.btnCaptureFingerprint);
        amountView = findViewById(R.id.amountView);
        amountEditText = findViewById(R.id.txtAmount);
        deviceGroup = findViewById(R.id.chip_group);
        amountGroup = findViewById(R.id.cgAmount);
        bankGroup = findViewById(R.id.cgBank);
        bobLogo = findViewById(R.id.ivBOB);
        iciciLogo = findViewById(R.id.ivICICI);
        axisLogo = findViewById(R.id.ivAxis);
        sbiLogo = findViewById(R.id.ivSBI);
        termsCheckBox = findViewById(R.id.cbTerms);

        // Each logo checks the chip whose text matches its bank, which fires the bankGroup
        // listener and sets selectedBank. If the chips have not loaded, or that bank is not
        // eligible, nothing happens.
        sbiLogo.setOnClickListener(view -> {
            for (int i = 0; i < bankGroup.getChildCount(); i++) {
                Chip chip = (Chip) bankGroup.getChildAt(i);
                if (chip.getText().toString().equalsIgnoreCase("STATE BANK OF INDIA")) {
                    chip.setChecked(true);
                    break;
                }
            }
        });

        axisLogo.setOnClickListener(view -> {
            for (int i = 0; i < bankGroup.getChildCount(); i++) {
                Chip chip = (Chip) bankGroup.getChildAt(i);
                if (chip.getText().toString().equalsIgnoreCase("AXIS BANK")) {
                    chip.setChecked(true);
                    break;
                }
            }
        });

        iciciLogo.setOnClickListener(view -> {
            for (int i = 0; i < bankGroup.getChildCount(); i++) {
                Chip chip = (Chip) bankGroup.getChildAt(i);
                if (chip.getText().toString().equalsIgnoreCase("ICICI Bank")) {
                    chip.setChecked(true);
                    break;
                }
            }
        });

        bobLogo.setOnClickListener(view -> {
            for (int i = 0; i < bankGroup.getChildCount(); i++) {
                Chip chip = (Chip) bankGroup.getChildAt(i);
                if (chip.getText().toString().equalsIgnoreCase("BANK OF BARODA")) {
                    chip.setChecked(true);
                    break;
                }
            }
        });

        // Without an "AEPSService" extra, serviceType stays 0, the title stays generic, the amount
        // field stays visible and the prefills are skipped.
        Intent data = getIntent();
        if (data.hasExtra("AEPSService")) {
            serviceType = data.getIntExtra("AEPSService", ZERO_INDEX);
            if (serviceType.compareTo(AEPSService.BALANCE_ENQUIRY) == 0) {
                getSupportActionBar().setTitle(R.string.balance_enquiry);
                // Balance enquiry and mini statement hide the amount field, since they send "0" as
                // the amount.
                amountView.setVisibility(View.GONE);
            } else if (serviceType.compareTo(AEPSService.MINI_STATEMENT) == 0) {
                getSupportActionBar().setTitle(R.string.mini_statement);
                amountView.setVisibility(View.GONE);
            } else if (serviceType.compareTo(AEPSService.CASH_WITHDRAWAL) == 0) {
                getSupportActionBar().setTitle(R.string.cash_withdrawal);
            }

            // Aadhaar and mobile are prefilled only when both extras are present; these are the
            // same keys the mini statement branch sends to ViewStatement.
            if (data.hasExtra("aadhaar_number") && data.hasExtra("mobile_number")) {
                String aadhaarNumber = data.getStringExtra("aadhaar_number");
                String mobileNumber = data.getStringExtra("mobile_number");

                aadhaarEditText.setText(aadhaarNumber);
                mobileEditText.setText(mobileNumber);
            }

            // A bank passed in the intent is used as selectedBank directly, without checking it
            // against the eligible list.
            if (data.hasExtra("instant_pay_bank")) {
                selectedBank = (InstantPayBank) data.getSerializableExtra("instant_pay_bank");
                bankEditText.setText(selectedBank.getBank_name());
            }
        }

        ViewUtils.setupButton(fingerprintButton);
        // Set before sending so onResult reads the reply as the bank list; the request carries an
        // empty parameter map.
        currentRequest = REQUEST_BANKS;
        new ApiRequestTask(this, this, ApiUrls.GET_INSTANT_PAY_INSTANT_PAY_BANKS, new HashMap<>(), this, true).send();

        deviceGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                String packageName = getRdServicePackage(checkedId);
                // Picking a device whose RD service is missing opens its store page at once; an
                // unmapped chip gives an empty name and is skipped.
                if (!packageName.isEmpty() && !AppUtils.isPackageInstalled(AEPSActivity.this, packageName)) {
                    openPlayStoreForPackage(packageName);
                }
            }
        });

        amountGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                String amount = "";
                // Maps each preset amount chip to its value; any other id, including -1 when the
                // chip is unchecked, clears the amount field.
                amount = checkedId == R.id.chip500 ? "500"
                        : checkedId == R.id.chip1000 ? "1000"
                        : checkedId == R.id.chip2000 ? "2000"
                        : checkedId == R.id.chip3000 ? "3000"
                        : checkedId == R.id.chip5000 ? "5000"
                        : checkedId == R.id.chip10000 ? "10000"
                        : amount;
                amountEditText.setText(amount);
            }
        });

        bankGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // -1 means the chip was unchecked, which clears both the selection and the field.
                if (checkedId != -1) {
                    String selectedBankName = ((Chip) bankGroup.findViewById(checkedId)).getText().toString();

                    InstantPayBank instantPayBank = null;
                    // The chip text is matched exactly against eligibleBanks; if nothing matches,
                    // selectedBank becomes null and the field is cleared.
                    for (int j = 0; j < eligibleBanks.size(); j++) {
                        InstantPayBank bank = eligibleBanks.get(j);
                        if (selectedBankName.equals(bank.getBank_name())) {
                            instantPayBank = bank;
                            break;
                        }
                    }

                    selectedBank = instantPayBank;
                    bankEditText.setText(selectedBank != null ? selectedBank.getBank_name() : "");
                } else {
                    selectedBank = null;
                    bankEditText.setText("");
                }
            }
        });

        // Treats a finger lift over the right-hand compound drawable as a scan tap; other touches
        // return false so normal editing still works.
        aadhaarEditText.setOnTouchListener((view, motionEvent) -> {
            final int DRAWABLE_RIGHT = 2;

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right drawable. A tap counts when its
                // screen x is at least the field's right edge minus that drawable's width.
                if (motionEvent.getRawX() >= (aadhaarEditText.getRight() - aadhaarEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                    // Without camera permission it asks with code 6874, and the scanner opens from
                    // onRequestPermissionsResult; with permission it opens at once as request 3.
                    if (ActivityCompat.checkSelfPermission(AEPSActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                        ActivityCompat.requestPermissions(AEPSActivity.this, new String[]{Manifest.permission.CAMERA}, 6874);
                    } else {
                        startActivityForResult(new Intent(AEPSActivity.this, BarcodeScanner.class), 3);
                    }
                    // Returning true consumes the tap so the field does not also handle it.
                    return true;
                }
            }
            return false;
        });

        // Opens the full bank list picker, whose choice comes back as request 3333.
        bankEditText.setOnClickListener(v -> {
            Intent intent = new Intent(this, SelectBank.class);
            intent.putExtra("BankList", allBanks);
            startActivityForResult(intent, 3333);
        });

        // Asked at creation so a location fix is usually ready by the time the user taps capture.
        checkLocationPermission();
        // Picks the link text in Hindi, Marathi or English by the app language code; it has to
        // match the text in the checkbox label for the link to be found.
        String terms = AppUtils.getLanguageCode(this).equals("hi") ? "नियम और शर्तों" : AppUtils.getLanguageCode(this).equals("mr") ? "अटी व शर्तींशी" : "Terms and Conditions";
        // Makes that phrase in the checkbox label open the terms page in WebViewActivity.
        AppUtils.setClickableLinks(termsCheckBox, new Pair[]{new Pair<String, View.OnClickListener>(terms, v -> {
            Intent intent = new Intent(AEPSActivity.this, WebViewActivity.class);
            intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
            intent.putExtra("Url", AppConstants.AEPS_TERMS_AND_CONDITION_URL);
            startActivity(intent);
        })});
    }

    /**
     * Stops location updates that are still running, for example when no fix arrived before the
     * screen closed.
     */
    @Override
    protected void onDestroy() {
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back navigation is done first, then the superclass result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
