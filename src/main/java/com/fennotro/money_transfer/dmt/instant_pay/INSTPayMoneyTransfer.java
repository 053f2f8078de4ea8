/*
 * Runs a money transfer to a beneficiary passed in by Intent, going through a charge quote, an
 * optional OTP, PIN entry and a final encrypted transfer request. onCreate fills the form, asks
 * the server whether an OTP is required and starts a one-shot location fix; every server reply
 * comes back through onResult, which picks its branch from requestType. Pressing transfer
 * validates the form, asks for confirmation and opens the PIN screen; a good PIN result starts an
 * IP fetch, and the callback onIpReceived builds and sends the transfer. Editing the amount or the
 * mode hides the quote and buttons again, so charges must be fetched again before any transfer. A
 * successful or pending transfer opens the receipt and closes this screen.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import com.fennotro.data.IgnoreResultListener;
import androidx.core.app.ActivityCompat;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.DeviceChecks;
import com.fennotro.data.FormFields;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.IpCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;

import constants.TransferMode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import dialog.ConfirmDialog;

import dialogmodel.DialogButton;

import org.json.JSONException;
import org.json.JSONObject;

public class INSTPayMoneyTransfer extends AppCompatActivity implements ResponseListener,IpCallback {

    public TextInputEditText beneficiaryCode, beneficiaryName, accountNumber, ifscCode, amount, otp, remark, remitterMobile,upiId;
    public Button viewChargesButton, sendOtpButton, transferButton;
    public RoundRectView chargesLayout;
    public TextView amountText, chargesText;
    public TextInputLayout otpLayout,ipModeLayout,ipAccountLayout,ipIfscLayout,upiIdLayout,remitterMobileLayout;
    // Tells onResult which request the response belongs to
    public Integer requestType = 0;
    /**
     * Fixed codes written into requestType before each send; onResult compares against them with
     * compareTo because all of them are boxed Integers.
     */
    public final Integer transferType = 1;
    public final Integer chargesType = 2;
    public final Integer otpAuthType = 3;
    public final Integer sendOtpType = 4;
    /**
     * Set to true only when the OTP-auth reply sent from onCreate has aeps_otp_auth equal to "1".
     * It decides whether a charge quote leads to the send-OTP button or straight to the transfer
     * button, and whether the OTP is validated and sent.
     */
    public Boolean aepsOtpRequired = false;
    public AutoCompleteTextView modeInput;
    /**
     * Filled from the Beneficiary extra in onCreate; its bank is read by both the transfer request
     * and the receipt.
     */
    public INSTPayBeneficiary beneficiary;
    public String mobileNumber;
    /**
     * Zero in both coordinates means no fix yet: onTransferClick refuses to go on and shows the
     * location dialog until the location callback has stored real values.
     */
    public Double latitude = 0.0;
    public Double longitude = 0.0;
    public LinearLayout bankLayout;

    /**
     * Maps the text in the mode field to a numeric code: IMPS and NEFT to the TransferMode
     * constants, the UPI label to 3, and empty or any other text to 0. The code is sent as a
     * string in the charge, OTP and transfer requests, and 3 is the value the UPI checks in
     * validation and in onIpReceived test for.
     */
    public final Integer getModeCode() {
        Integer mode = 0;
        String modeText = FormFields.trimmedText(modeInput);
        if (modeText.equals(getResources().getString(R.string.imps))) {
            mode = TransferMode.IMPS;
        } else if (modeText.equals(getResources().getString(R.string.neft))) {
            mode = TransferMode.NEFT;
        } else if (modeText.equals(getResources().getString(R.string.upi))) {
            mode = 3;
        }
        return mode;
    }

    /**
     * Returns the screen to its before-charges state: only the view-charges button shows and the
     * quoted amount and charges are cleared. It runs on every amount edit and every mode pick, so
     * a quote never outlives the input it was computed for.
     */
    public static void resetViews(INSTPayMoneyTransfer activity) {
        activity.viewChargesButton.setVisibility(View.VISIBLE);
        activity.chargesLayout.setVisibility(View.GONE);
        activity.transferButton.setVisibility(View.GONE);
        activity.sendOtpButton.setVisibility(View.GONE);
        activity.otpLayout.setVisibility(View.GONE);
        activity.amountText.setText("");
        activity.chargesText.setText("");
    }

    /**
     * Handles every API reply; nothing runs when isAlive is true. Parse errors and missing keys
     * are printed and dropped, which leaves the screen as it was.
     */
    @Override
    public final void onResult(final String result, boolean isAlive) {
        if (!isAlive) {
            if (requestType.compareTo(transferType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(INSTPayMoneyTransfer.this, message);
                    // Only success or pending leads on to the receipt; any other status leaves
                    // just the server message in the toast and the form in place for another try.
                    if (statusCode.equals(ResultCodes.SUCCESS.toString()) || statusCode.equals(ResultCodes.PENDING.toString())) {
                        String rrn = jsonObject.getString("rrn");
                        String requestID = jsonObject.getString("txn_id");

                        // Receipt data is read from the form fields at reply time. The whole
                        // entered amount is reported as succeeded with nothing failed, and CCF is
                        // the charge shown on screen.
                        Intent intent = new Intent(INSTPayMoneyTransfer.this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiaryCode.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", beneficiaryName.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumber.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.getBank());
                        intent.putExtra("IFSCode", ifscCode.getText().toString().trim());
                        intent.putExtra("Mode", modeInput.getText().toString().trim());
                        intent.putExtra("Amount", amount.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", rrn);
                        intent.putExtra("RequestID", requestID);
                        intent.putExtra("Message", message);
                        intent.putExtra("SuccessAmount", amount.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", chargesText.getText().toString().trim());
                        intent.putExtra("Status", statusCode.equals(ResultCodes.SUCCESS.toString()) ? getResources().getString(R.string.success) : getResources().getString(R.string.pending));
                        startActivity(intent);
                        // Closing this screen means going back from the receipt does not return to
                        // a form that has already been sent.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(chargesType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.getString("status");
                    // Status "1" carries an object under message holding amount and charges;
                    // status "2" carries a plain text message.
                    if (statusCode.equals("1")) {
                        JSONObject messageObject = jsonObject.getJSONObject("message");
                        String amountValue = messageObject.getString("amount");
                        BigDecimal amt;
                        // A value that is not a number shows as 0.00 instead of failing the whole
                        // reply; for example amount "1500" shows as 1500.00 and charges "10.005"
                        // round half up to 10.01.
                        try {
                            amt = new BigDecimal(amountValue);
                        } catch (Exception e) {
                            amt = BigDecimal.ZERO;
                        }
                        amountText.setText(amt.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        String chargesValue = messageObject.getString("charges");
                        BigDecimal charges;
                        try {
                            charges = new BigDecimal(chargesValue);
                        } catch (Exception e) {
                            charges = BigDecimal.ZERO;
                        }
                        chargesText.setText(charges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // Swaps the view-charges button for the quote and the next step: the
                        // send-OTP button when an OTP is needed, otherwise the transfer button.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        (aepsOtpRequired ? sendOtpButton : transferButton).setVisibility(View.VISIBLE);
                    } else if (statusCode.equals("2")) {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(otpAuthType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Reads aeps_otp_auth at the top level of the reply; only "1" turns the OTP
                    // flow on, so any other value leaves it off and a missing key leaves it off
                    // through the caught JSONException.
                    String statusCode = jsonObject.getString("aeps_otp_auth");
                    if (statusCode.equals("1")) {
                        aepsOtpRequired = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(sendOtpType) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(INSTPayMoneyTransfer.this, message);
                    // After the OTP is sent the mode and amount are locked, so the transfer goes
                    // out with the same values the OTP was requested for; the OTP field and the
                    // transfer button take the send button's place.
                    if (statusCode.equals("1")) {
                        sendOtpButton.setVisibility(View.GONE);
                        transferButton.setVisibility(View.VISIBLE);
                        otpLayout.setVisibility(View.VISIBLE);
                        modeInput.setEnabled(false);
                        amount.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks that a mode is chosen and that the amount is above zero, showing a toast or field
     * error for the first failure. The amount is read as a BigDecimal: "0", "-5" and unparsable
     * text such as "abc" (turned into zero) all fail because compareTo gives less than 1, while
     * "0.01" passes.
     */
    public final Boolean validateAmount() {
        Boolean isValid = true;
        BigDecimal txnAmount;
        try {
            txnAmount = new BigDecimal(amount.getText().toString().trim());
        } catch (Exception e) {
            txnAmount = BigDecimal.ZERO;
        }

        if (FormFields.trimmedTextEquals(modeInput, "")) {
            isValid = false;
            AppUtils.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.please_select_mode));
        } else if (txnAmount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amount.setError(getResources().getString(R.string.please_enter_amount));
            amount.requestFocus();
        }

        return isValid;
    }

    /**
     * Requests a charge quote for the chosen mode and amount, both encrypted before sending; the
     * reply is handled in the charges branch of onResult.
     */
    public void onViewChargesClick(View view) {
        if (validateAmount()) {
            requestType = chargesType;
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("mode", AppUtils.encrypt(getModeCode().toString()));
            hashMap.put("amount", AppUtils.encrypt(amount.getText().toString().trim()));

            ApiRequestTask executeRequest = new ApiRequestTask(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, ApiUrls.INST_PAY_CHARGES, hashMap, INSTPayMoneyTransfer.this, true);
            executeRequest.send();
        }
    }

    /**
     * Asks the server to send an OTP for this mode and amount; a reply with status "1" reveals the
     * OTP field in onResult.
     */
    public void onSendOTPClick(View view) {
        if(validateAmount()){
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("txn_mode", AppUtils.encrypt(getModeCode().toString()));
            FormFields.putEncryptedText(amount, hashMap, "credit_amount");

            requestType = sendOtpType;
            ApiRequestTask executeRequest = new ApiRequestTask(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, ApiUrls.INST_PAY_SEND_OTP, hashMap, INSTPayMoneyTransfer.this, true);
            executeRequest.send();
        }
    }

    /**
     * Runs after the PIN has succeeded and the IP has been fetched, and sends the transfer itself.
     * Every value is encrypted; location is written with four decimals and US symbols, so the
     * separator is always a dot whatever the device locale, for example 19.0760123 becomes
     * "19.0760".
     */
    @Override
    public final void onIpReceived(String ip) {
        DecimalFormat format = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
        format.setMinimumFractionDigits(4);
        format.setMaximumFractionDigits(4);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mobile_number", AppUtils.encrypt(mobileNumber));
        hashMap.put("mode", AppUtils.encrypt(getModeCode().toString()));
        FormFields.putEncryptedText(amount, hashMap, "amount");
        FormFields.putEncryptedText(accountNumber, hashMap, "credit_account");
        FormFields.putEncryptedText(ifscCode, hashMap, "ifsc_code");
        FormFields.putEncryptedText(beneficiaryName, hashMap, "bene_name");
        hashMap.put("latitude", AppUtils.encrypt(format.format(latitude)));
        hashMap.put("longitude", AppUtils.encrypt(format.format(longitude)));
        hashMap.put("ip", AppUtils.encrypt(ip));
        FormFields.putEncryptedText(remark, hashMap, "remark");
        hashMap.put("bank", AppUtils.encrypt(beneficiary.getBank()));
        // UPI transfers (mode 3) send upi_mode VPA together with the UPI id; other modes pass
        // empty strings for both.
        String upiMode = "";
        String vpaID = "";
        if (getModeCode().compareTo(3) == 0) {
            upiMode = "VPA";
            vpaID = FormFields.trimmedText(upiId);
        }
        FormFields.putEncrypted(upiMode, hashMap, "upi_mode", vpaID, "vpa");
        // When no OTP is required, an encrypted empty string is still sent under otp.
        hashMap.put("otp", AppUtils.encrypt(aepsOtpRequired ? FormFields.trimmedText(otp) : ""));

        // Set just before sending so the reply is read as a transfer result.
        requestType = transferType;
        ApiRequestTask executeRequest = new ApiRequestTask(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, ApiUrls.INST_PAY_TRANSFER, hashMap, INSTPayMoneyTransfer.this, true);
        executeRequest.send();
    }

    /**
     * Validates the form in a fixed order and stops at the first problem, which gets its own
     * dialog, toast or field error. Location is checked first, so a device without a fix sees only
     * the location dialog. UPI mode also requires a UPI id, and the OTP is required only when
     * aepsOtpRequired is set.
     */
    public void onTransferClick(View view) {
        Boolean isValid = true;
        BigDecimal txnAmount;
        try {
            txnAmount = new BigDecimal(amount.getText().toString().trim());
        } catch (Exception e) {
            txnAmount = BigDecimal.ZERO;
        }

        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            isValid = false;
            showLocationSettingsDialog();
        } else if (FormFields.trimmedTextEquals(beneficiaryCode, "")) {
            isValid = false;
            AppUtils.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (FormFields.trimmedTextEquals(beneficiaryName, "")) {
            isValid = false;
            AppUtils.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (FormFields.trimmedTextEquals(accountNumber, "")) {
            isValid = false;
            AppUtils.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.please_enter_account_number));
        }  else if (FormFields.trimmedTextEquals(modeInput, "")) {
            isValid = false;
            AppUtils.showToast(INSTPayMoneyTransfer.this, getResources().getString(R.string.please_select_mode));
        } else if (getModeCode().compareTo(3) == 0 && FormFields.trimmedTextEquals(upiId, "")) {
            isValid = false;
            upiId.setError(getResources().getString(R.string.please_enter_upi_id));
            upiId.requestFocus();
        } else if (txnAmount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            amount.setError(getResources().getString(R.string.please_enter_amount));
            amount.requestFocus();
        } else if (aepsOtpRequired && FormFields.trimmedTextEquals(otp, "")) {
            isValid = false;
            otp.setError(getResources().getString(R.string.please_enter_otp));
            otp.requestFocus();
        } else if (FormFields.trimmedTextEquals(remark, "")) {
            isValid = false;
            remark.setError(getResources().getString(R.string.please_enter_remark));
            remark.requestFocus();
        }

        // On confirmation the PIN screen opens with request code 9874; the transfer itself waits
        // for that result in onActivityResult.
        if (isValid) {
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            String title = getResources().getString(R.string.dmt);
            String positiveText =  getResources().getString(R.string.yes);
            DialogButton positiveButton = new DialogButton(positiveText, R.drawable.ic_baseline_check_30, dialog -> {
                dialog.dismiss();
                Intent intent = new Intent(INSTPayMoneyTransfer.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "INST_PAY_DMT");
                startActivityForResult(intent, 9874);
            });
            String negativeText = getResources().getString(R.string.no);

            DialogButton negativeButton = new DialogButton(negativeText, R.drawable.ic_baseline_close_24, new DismissListener());

            ConfirmDialog confirmDialog = new ConfirmDialog(INSTPayMoneyTransfer.this,title,message,false,positiveButton,negativeButton);
            confirmDialog.show();
        }
    }

    /**
     * Two results arrive here. Code 9874 comes from the PIN screen and starts the IP fetch only
     * when the result is OK and carries a Status extra of true. Code 100 comes from the location
     * settings resolution: OK retries location, and cancel shows the location dialog again.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK && data != null) {
                Boolean status = FormFields.booleanExtra(data, "Status", false);
                if (status) {
                    // The fetcher calls back onIpReceived, which sends the transfer.
                    IpAddressFetcher ipAddressFetcher = new IpAddressFetcher(INSTPayMoneyTransfer.this,INSTPayMoneyTransfer.this,INSTPayMoneyTransfer.this);
                    ipAddressFetcher.fetchIpAddress();
                }
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                requestLocationUpdates();
            } else if (resultCode == RESULT_CANCELED) {
                showLocationSettingsDialog();
            }
        }
    }
    /**
     * Request code that ties the permission prompt to onRequestPermissionsResult.
     */
    public final Integer locationPermissionCode = 101;

    @SuppressLint("MissingPermission")
    public final void requestLocationUpdates() {
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        LocationRequest request = DeviceChecks.newLocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(request), false, false, client);

        // The callback takes the latest location and removes itself at once, so each call stores
        // only one fix; a null location keeps the old coordinates and shows a toast.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                Location location = result.getLastLocation();
                locationClient.removeLocationUpdates(locationCallback).addOnCompleteListener(INSTPayMoneyTransfer.this, new IgnoreResultListener());
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else{
                    AppUtils.showToast(INSTPayMoneyTransfer.this,getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                locationClient.requestLocationUpdates(request, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                switch (((ApiException) e).getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException exception = (ResolvableApiException) e;
                            exception.startResolutionForResult(INSTPayMoneyTransfer.this, 100);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            AppUtils.showToast(INSTPayMoneyTransfer.this,getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppUtils.showToast(INSTPayMoneyTransfer.this,getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Kept as fields so onDestroy and the next requestLocationUpdates call can remove a pending
     * callback.
     */
    public FusedLocationProviderClient locationClient;
    public LocationCallback locationCallback;

    /**
     * Starts location straight away when fine location is already granted; otherwise both branches
     * ask for it with the same request code, and the answer arrives in onRequestPermissionsResult.
     */
    public final void checkLocationPermission() {
        int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(INSTPayMoneyTransfer.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionCode);
            } else {
                ActivityCompat.requestPermissions(INSTPayMoneyTransfer.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionCode);
            }
        } else {
            requestLocationUpdates();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == locationPermissionCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationUpdates();
            } else {
                showLocationSettingsDialog();
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled and has only an enable button, which reruns the
     * permission check; show is wrapped so that a failure to display is printed instead of thrown.
     */
    public final void showLocationSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(INSTPayMoneyTransfer.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocationPermission();
            }
        });
        Dialog alert = builder.create();
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryCode = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryName = findViewById(R.id.txtBeneficiaryName);
        accountNumber = findViewById(R.id.txtAccountNumber);
        ifscCode = findViewById(R.id.txtIFSCCode);

        transferButton = findViewById(R.id.btnTransfer);

        amount = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountText = findViewById(R.id.tvAmount);
        chargesText = findViewById(R.id.tvCharges);
        modeInput = findViewById(R.id.txtMode);
        otpLayout = findViewById(R.id.txtILOTP);
        sendOtpButton = findViewById(R.id.btnSendOTP);
        otp = findViewById(R.id.txtOTP);
        remark = findViewById(R.id.txtRemark);
        upiIdLayout = findViewById(R.id.txtILUPIID);
        bankLayout = findViewById(R.id.bankLayout);
        upiId = findViewById(R.id.txtUPIID);
        ipModeLayout = findViewById(R.id.txtIpMode);
        ipAccountLayout = findViewById(R.id.txtIpAccountNumber);
        ipIfscLayout = findViewById(R.id.txtIpIFSCCode);
        remitterMobileLayout = findViewById(R.id.txtILRemitterMobile);
        remitterMobile = findViewById(R.id.txtRemitterMobile);

        remitterMobileLayout.setVisibility(View.GONE);
        upiIdLayout.setVisibility(View.GONE);

        // The OTP-auth request goes out before the form is filled; its reply sets aepsOtpRequired,
        // which first matters when a charge quote comes back.
        requestType = otpAuthType;
        ApiRequestTask executeRequest = new ApiRequestTask(INSTPayMoneyTransfer.this, INSTPayMoneyTransfer.this, ApiUrls.GET_AEPS_OTP_AUTH, new HashMap<>(), INSTPayMoneyTransfer.this, true);
        executeRequest.send();

        Intent intent = getIntent();
        // Without both the Beneficiary and MobileNumber extras, the form stays empty and
        // beneficiary stays null.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (INSTPayBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryCode.setText(beneficiary.getBeneficiary_id());
            beneficiaryName.setText(beneficiary.getBene_name());
            accountNumber.setText(beneficiary.getAccount());
            ifscCode.setText(beneficiary.getIfsc());
            mobileNumber = intent.getStringExtra("MobileNumber");
            // The dropdown lists only IMPS and NEFT; UPI is set only by the no-bank branch below,
            // which also disables the field.
            ArrayList<String> modeList = new ArrayList<>();
            modeList.add(getResources().getString(R.string.imps));
            modeList.add(getResources().getString(R.string.neft));
            ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(INSTPayMoneyTransfer.this, R.layout.list_item_1, R.id.txt, modeList);
            modeInput.setAdapter(modeAdapter);
            modeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a mode clears any quote and switches between the bank fields and the
                    // UPI id field.
                    resetViews(INSTPayMoneyTransfer.this);
                    if (modeInput.getAdapter().getItem(position).toString().equals(getResources().getString(R.string.upi))) {
                        bankLayout.setVisibility(View.GONE);
                        upiIdLayout.setVisibility(View.VISIBLE);
                    } else {
                        bankLayout.setVisibility(View.VISIBLE);
                        upiIdLayout.setVisibility(View.GONE);
                    }
                }
            });

            // A beneficiary without a bank is a UPI beneficiary
            if (beneficiary.getBank().equals("null") || beneficiary.getBank().equals("")) {
                modeInput.setText(R.string.upi);
                modeInput.setEnabled(false);
                ipModeLayout.setBoxBackgroundColor(ContextCompat.getColor(INSTPayMoneyTransfer.this, R.color.light_gray));

                // For such a beneficiary the account field holds the UPI id, so it is relabelled
                // and the value is also copied into the UPI id field, which the transfer sends as
                // vpa.
                ipAccountLayout.setHint(R.string.upi_id);
                ipIfscLayout.setVisibility(View.GONE);
                upiId.setText(beneficiary.getAccount());
                upiId.setEnabled(false);
                upiIdLayout.setBoxBackgroundColor(ContextCompat.getColor(INSTPayMoneyTransfer.this, R.color.light_gray));
            }
            remitterMobile.setText(mobileNumber);
        }
        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeInput.showDropDown();
            }
        });

        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Any change to the amount, even retyping the same value, resets the screen to its
            // before-charges state.
            @Override
            public void afterTextChanged(Editable s) {
                resetViews(INSTPayMoneyTransfer.this);
            }
        });

        ViewUtils.setupButtons(transferButton,viewChargesButton,sendOtpButton);

        // Location is requested at start-up; the transfer stays blocked until a fix has been
        // stored.
        checkLocationPermission();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending location callback so it cannot fire after the activity is gone.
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
