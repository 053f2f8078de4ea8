/*
 * Runs a settlement payout screen: it loads settlement settings, optionally sends an OTP, gets a
 * location fix and a PIN, then posts an encrypted transfer request. Every server reply comes back
 * through onResult, and the shared stage field, set just before each ApiRequestTask is sent, tells
 * it which reply it is reading. The transfer path runs onTransferClick, a confirm dialog, EnterPIN
 * through startActivityForResult, onActivityResult, IpAddressFetcher and finally onIpReceived,
 * which builds the payload. Latitude and longitude stay 0.0 until the one-shot location callback
 * fills them, and a transfer is refused while both are still 0.0.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import com.fennotro.data.IgnoreResultListener;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import dialogmodel.DialogButton;
import dialog.ConfirmDialog;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fennotro.data.DeviceChecks;
import com.fennotro.data.FormFields;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.IpAddressFetcher;
import com.fennotro.data.IpCallback;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import constants.TransactionMode;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AEPSSettlement extends AppCompatActivity implements ResponseListener, IpCallback {

    public AutoCompleteTextView txtTransactionMode;
    public TextInputEditText txtAmount, txtUPIID, txtCreditAccount, txtIFSCCode, txtBeneficiaryName, txtOTP, txtRemark,
            txtBank;
    public Button btnSendOTP, btnTransfer;
    public LinearLayout trfLayout, ll_bank;
    /**
     * Holds one of the STAGE_ constants below, and onResult branches on it. Each send must set it
     * first, or the reply would be read as the previous request's. It starts at 0, which matches
     * no stage.
     */
    public Integer stage = 0;
    public final Integer STAGE_INIT = 1, STAGE_SEND_OTP = 2, STAGE_TRANSFER = 3;
    /**
     * Both at 0.0 means no fix has arrived yet, and onTransferClick checks exactly that pair
     * before allowing a transfer.
     */
    public Double latitude = 0.0, longitude = 0.0;
    /**
     * Set true only after the send-OTP reply has status "1". It makes the OTP field required on
     * transfer and decides whether onIpReceived sends the OTP text or an empty value.
     */
    public Boolean isOTPVerified = false;
    public TextInputLayout txtILUPIID;
    /**
     * Decides whether UPI is offered in the mode list. It is only overwritten from the intent when
     * a beneficiary extra is present, so otherwise UPI stays available.
     */
    public Boolean UPI_Flag = true;
    /**
     * Request code matched in onRequestPermissionsResult for the fine-location request.
     */
    public final Integer LOCATION_PERMISSION_REQUEST_CODE = 101;
    public FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Kept in a field so onDestroy can remove updates if the one-shot callback has not yet fired.
     */
    public LocationCallback locationCallback;
    public TextInputLayout txtILOTP;

    @Override
    public final boolean onSupportNavigateUp() {
        // Runs the back-press path first, then lets the support action bar handle the up
        // navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Both are null when fetchLocation never ran, for example while permission is still being
        // requested.
        if (fusedLocationProviderClient != null && locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @SuppressLint("PrivateResource")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepssettlement);

        getSupportActionBar().setTitle(R.string.aeps_settlement);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtTransactionMode = findViewById(R.id.txtTransactionMode);
        txtAmount = findViewById(R.id.txtAmount);
        btnSendOTP = findViewById(R.id.btnSendOTP);
        btnTransfer = findViewById(R.id.btnTransfer);
        trfLayout = findViewById(R.id.settlementLayout);
        txtCreditAccount = findViewById(R.id.txtCreditAccount);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtILUPIID = findViewById(R.id.txtILUPIID);
        txtUPIID = findViewById(R.id.txtUPIID);
        txtOTP = findViewById(R.id.txtOTP);
        txtILOTP = findViewById(R.id.txtILOTP);
        txtRemark = findViewById(R.id.txtRemark);
        txtBank = findViewById(R.id.txtBank);
        ll_bank = findViewById(R.id.bankLayout);

        // IFSC input is forced to upper case and capped at 11 characters. onTransferClick rejects
        // fewer than 11, so only exactly 11 passes; a 9-character code fails the length check.
        txtIFSCCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // Choosing a mode switches between the bank-detail block and the UPI ID field. Any mode
        // other than the UPI string shows the bank block.
        txtTransactionMode.setOnItemClickListener((parent, view, position, id) -> {
            String selectedTransactionMode = txtTransactionMode.getAdapter().getItem(position).toString();
            if (selectedTransactionMode.equals(getResources().getString(R.string.upi))) {
                ll_bank.setVisibility(View.GONE);
                txtILUPIID.setVisibility(View.VISIBLE);
            } else {
                ll_bank.setVisibility(View.VISIBLE);
                txtILUPIID.setVisibility(View.GONE);
            }
        });

        // At first only the send-OTP button shows, until the settings reply in onResult decides
        // whether the OTP step is needed.
        btnSendOTP.setVisibility(View.VISIBLE);
        btnTransfer.setVisibility(View.GONE);
        trfLayout.setVisibility(View.GONE);
        txtILUPIID.setVisibility(View.GONE);
        txtILOTP.setVisibility(View.GONE);

        ViewUtils.styleButtons(btnSendOTP, btnTransfer);
        // Stage is set before the settings request so the reply is handled by the STAGE_INIT
        // branch of onResult.
        stage = STAGE_INIT;
        new ApiRequestTask(AEPSSettlement.this, this, ApiUrls.AEPS_SETTLEMENT_SETTINGS,
                new HashMap<>(), this, true).send();

        Intent intent = getIntent();
        // A beneficiary passed in prefills and locks the bank fields, so the transfer goes to the
        // stored account.
        if (intent.hasExtra("Beneficiary")) {
            AEPSBeneficiary aepsBeneficiary = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            txtBeneficiaryName.setText(aepsBeneficiary.getBeneficiary_name());
            txtIFSCCode.setText(aepsBeneficiary.getIfsc_code());
            txtCreditAccount.setText(aepsBeneficiary.getAccount_number());
            txtBank.setText(aepsBeneficiary.getBank_name());
            txtBeneficiaryName.setEnabled(false);
            txtIFSCCode.setEnabled(false);
            txtCreditAccount.setEnabled(false);
            txtBank.setEnabled(false);


            // The UPI flag is read here, before the mode list is built below, so it decides
            // whether UPI is offered.
            if (intent.hasExtra("upi_status")) {
                UPI_Flag = intent.getBooleanExtra("upi_status", false);
            }

            // A bank name that is the text "null" or blank marks a UPI beneficiary. The mode is
            // fixed to UPI, and the stored account number is shown, locked, as the UPI ID.
            if (aepsBeneficiary.getBank_name().equals("null") || aepsBeneficiary.getBank_name().equals("")) {
                txtTransactionMode.setText(R.string.upi);
                txtTransactionMode.setEnabled(false);
                ll_bank.setVisibility(View.GONE);
                txtILUPIID.setVisibility(View.VISIBLE);
                txtUPIID.setText(aepsBeneficiary.getAccount_number());
                txtUPIID.setEnabled(false);
            }
        }

        // List order is IMPS, NEFT, RTGS, then UPI only when UPI_Flag is true.
        // getTransactionModeCode maps these same strings back to codes.
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.imps));
        list.add(getResources().getString(R.string.neft));
        list.add(getResources().getString(R.string.rtgs));

        if (UPI_Flag) {
            list.add(getResources().getString(R.string.upi));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, list);
        txtTransactionMode.setAdapter(adapter);

        // Location is requested at startup, because a transfer cannot proceed until a fix has
        // arrived.
        requestLocationPermission();
    }

    //--------------------Start code to check location-------------------------

    public final void requestLocationPermission() {
        // Without the permission, a request is made and the answer comes to
        // onRequestPermissionsResult. With it, a fix is fetched at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
        } else {
            fetchLocation();
        }
    }

    public final void fetchLocation() {
        // A new client and callback are created on each call and replace the fields, so onDestroy
        // only removes the latest callback.
        fusedLocationProviderClient = new FusedLocationProviderClient(this);
        FusedLocationProviderClient client = fusedLocationProviderClient;
        SettingsClient settingsClient = new SettingsClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public final void onLocationResult(@NonNull LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // The callback removes itself on its first result, so only one fix is taken and
                // later movement is not tracked.
                client.removeLocationUpdates(this).addOnCompleteListener(AEPSSettlement.this, new IgnoreResultListener());
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else {
                    AppUtils.showToast(AEPSSettlement.this, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        com.google.android.gms.location.LocationRequest locationRequest = DeviceChecks.newLocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Checks that the device location settings satisfy the high-accuracy request. Updates are
        // requested only when that check succeeds.
        Task task = DeviceChecks.checkLocationSettings(DeviceChecks.singleRequestList(locationRequest), false, false, settingsClient);
        LocationCallback callback = locationCallback;
        // Listeners registered with an activity run on the main thread, so the callback is
        // delivered on the main looper.
        task.addOnSuccessListener(this, locationSettingsResponse -> client.requestLocationUpdates(locationRequest,
                callback, Looper.myLooper()));
        task.addOnFailureListener(this, exceptions -> {
            int statusCode = ((ApiException) exceptions).getStatusCode();
            switch (statusCode) {
                // A resolvable settings problem opens the system dialog. Its outcome returns to
                // onActivityResult with request code 100, which fetches again on OK or shows the
                // location dialog on cancel.
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) exceptions;
                        resolvable.startResolutionForResult(AEPSSettlement.this,
                                100);
                    } catch (IntentSender.SendIntentException sendIntentException) {
                        AppUtils.showToast(AEPSSettlement.this, getResources().getString(R.string.unable_to_execute_request));
                    }
                    break;
                // Status codes other than these two produce no message.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    AppUtils.showToast(AEPSSettlement.this, getResources().getString(R.string.gps_not_enabled));
                    break;
            }
        });
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // An empty grantResults, which Android delivers when the request is interrupted,
            // counts as a denial here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                fetchLocation();
            } else {
                showLocationDisabledDialog();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button asks for permission again. A user who
     * keeps denying therefore goes back and forth between this dialog and the permission prompt.
     */
    public final void showLocationDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AEPSSettlement.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, (dialog, which) -> requestLocationPermission());
        android.app.Dialog dialog = builder.create();
        // A failure to display the dialog is only logged.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //--------------------End code to check location---------------------------

    //---------------------Start code to call Web services-----------------------

    @Override
    public final void onResult(String result, boolean flag) {
        // Only replies with flag false are handled; all others are ignored at every stage.
        if (!flag) {
            // Settings reply: aeps_otp_auth equal to "1" turns on the OTP path. A missing key or
            // bad JSON leaves isOTP false, which shows the transfer form directly.
            if (stage.compareTo(STAGE_INIT) == 0) {
                Boolean isOTP = false;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    isOTP = jsonObject.getString("aeps_otp_auth").equals("1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (isOTP) {
                    btnSendOTP.setVisibility(View.VISIBLE);
                    btnTransfer.setVisibility(View.GONE);
                    trfLayout.setVisibility(View.GONE);
                    txtILOTP.setVisibility(View.VISIBLE);
                } else {
                    btnSendOTP.setVisibility(View.GONE);
                    btnTransfer.setVisibility(View.VISIBLE);
                    trfLayout.setVisibility(View.VISIBLE);
                    txtILOTP.setVisibility(View.GONE);
                }
            } else if (stage.compareTo(STAGE_SEND_OTP) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);

                    // On status "1", mode and amount are locked, so the transfer sends the same
                    // values the OTP was requested for. Any other status only shows the message.
                    if (status.equals("1")) {
                        isOTPVerified = true;
                        btnSendOTP.setVisibility(View.GONE);
                        btnTransfer.setVisibility(View.VISIBLE);
                        trfLayout.setVisibility(View.VISIBLE);
                        txtILOTP.setVisibility(View.VISIBLE);
                        txtTransactionMode.setEnabled(false);
                        txtAmount.setEnabled(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (stage.compareTo(STAGE_TRANSFER) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);

                    // Status "1" or "3" closes the screen, and any other status keeps the form
                    // open for another try. An unreadable reply shows the result-unknown message
                    // instead of closing.
                    if (status.equals("1") || status.equals("3")) {
                        AEPSSettlement.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(this, getResources().getString(R.string.transfer_result_unknown));
                }
            }
        }
    }

    //---------------------End code to call Web services-------------------------

    public final Integer getTransactionModeCode() {
        // Returns 0 when the field matches none of the four mode strings, for example when nothing
        // is selected.
        Integer code = 0;
        String selectedTransactionMode = FormFields.trimmedText(txtTransactionMode);
        if (selectedTransactionMode.equals(getResources().getString(R.string.imps))) {
            code = TransactionMode.IMPS;
        } else if (selectedTransactionMode.equals(getResources().getString(R.string.neft))) {
            code = TransactionMode.NEFT;
        } else if (selectedTransactionMode.equals(getResources().getString(R.string.rtgs))) {
            code = TransactionMode.RTGS;
        } else if (selectedTransactionMode.equals(getResources().getString(R.string.upi))) {
            code = TransactionMode.UPI;
        }
        return code;
    }

    public void onSendOTPClick(View view) {
        BigDecimal amount;
        try {
            // Text that does not parse, such as "12a" or empty text, becomes zero and then fails
            // the amount check below.
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean flag = true;

        View focusView = null;
        // Checks run in order and stop at the first failure, so only one error is shown at a time.
        if (FormFields.trimmedTextEquals(txtTransactionMode, "")) {
            flag = false;
            AppUtils.showToast(AEPSSettlement.this,
                    getResources().getString(R.string.please_select_transaction_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            flag = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            focusView = txtAmount;
        }

        if (flag) {
            HashMap<String, String> data = new HashMap<>();
            data.put("txn_mode", AppUtils.encrypt(getTransactionModeCode().toString()));
            FormFields.putEncryptedText(txtAmount, data, "credit_amount");
            // Stage changes before sending so the reply goes to the send-OTP branch of onResult.
            stage = STAGE_SEND_OTP;
            new ApiRequestTask(AEPSSettlement.this, this, ApiUrls.AEPS_SETTLEMENT_SEND_OTP,
                    data, this, true).send();
        } else if (focusView != null) {
            focusView.requestFocus();
        }
    }

    public void onTransferClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        View focusView = null;
        Boolean flag = true;

        // Both coordinates at exactly 0.0 mean no fix yet, so the location dialog is shown before
        // any field error.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            flag = false;
            showLocationDisabledDialog();
        } else if (FormFields.trimmedTextEquals(txtTransactionMode, "")) {
            flag = false;
            AppUtils.showToast(AEPSSettlement.this,
                    getResources().getString(R.string.please_select_transaction_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            flag = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            focusView = txtAmount;
        } else if (getTransactionModeCode().compareTo(TransactionMode.UPI) != 0 &&
                FormFields.trimmedTextEquals(txtCreditAccount, "")) {
            focusView = txtCreditAccount;
            flag = false;
            txtCreditAccount.setError(getResources().getString(R.string.please_enter_bank_account_number));
        } else if (getTransactionModeCode().compareTo(TransactionMode.UPI) != 0 &&
                FormFields.trimmedTextEquals(txtIFSCCode, "")) {
            flag = false;
            focusView = txtIFSCCode;
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
        } else if (getTransactionModeCode().compareTo(TransactionMode.UPI) != 0 &&
                FormFields.trimmedLength(txtIFSCCode) < 11) {
            flag = false;
            focusView = txtIFSCCode;
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
        } else if (getTransactionModeCode().compareTo(TransactionMode.UPI) != 0 &&
                FormFields.trimmedTextEquals(txtBeneficiaryName, "")) {
            flag = false;
            focusView = txtBeneficiaryName;
            txtBeneficiaryName.setError(getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (getTransactionModeCode().compareTo(TransactionMode.UPI) == 0 &&
                FormFields.trimmedTextEquals(txtUPIID, "")) {
            flag = false;
            focusView = txtUPIID;
            txtUPIID.setError(getResources().getString(R.string.please_enter_upi_id));
        } else if (FormFields.trimmedTextEquals(txtRemark, "")) {
            flag = false;
            focusView = txtRemark;
            txtRemark.setError(getResources().getString(R.string.please_enter_remark));
        } else if (isOTPVerified && FormFields.trimmedTextEquals(txtOTP, "")) {
            flag = false;
            focusView = txtOTP;
            txtOTP.setError(getResources().getString(R.string.please_enter_otp));
        }

        if (flag) {
            String title = getSupportActionBar().getTitle().toString();
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);

            DialogButton yesButton = new DialogButton(
                    getResources().getString(R.string.yes),
                    R.drawable.ic_baseline_check_30,
                    dialog -> {
                        dialog.dismiss();
                        Intent intent = new Intent(AEPSSettlement.this, EnterPIN.class);
                        intent.putExtra("isRecharge", true);
                        intent.putExtra("ServiceType", "InstantPay AePS Settlement");
                        // Request code 9874 is matched in onActivityResult, where a true Status
                        // extra continues the transfer.
                        startActivityForResult(intent, 9874);
                    });

            DialogButton noButton = new DialogButton(
                    getResources().getString(R.string.no),
                    R.drawable.ic_baseline_close_24,
                    new CancelClickListener());

            new ConfirmDialog(this, title, message, false, yesButton, noButton).show();
        } else if (focusView != null) {
            focusView.requestFocus();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Nothing is sent unless EnterPIN returns OK with Status true. The IP lookup then calls
        // back into onIpReceived.
        if (requestCode == 9874 && resultCode == RESULT_OK && intent != null) {

            boolean Status = FormFields.booleanExtra(intent, "Status", false);
            if (Status) {
                new IpAddressFetcher(this, AEPSSettlement.this, this).fetchIpAddress();
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                fetchLocation();
            } else if (resultCode == RESULT_CANCELED) {
                showLocationDisabledDialog();
            }
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public final void onIpReceived(String IpAddress) {
        // Fixed four decimals with US symbols keep a dot as the separator whatever the device
        // locale: 19.07 becomes "19.0700" and 72.123456 becomes "72.1235".
        DecimalFormat df = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.US));
        df.setMinimumFractionDigits(4);
        df.setMaximumFractionDigits(4);

        HashMap<String, String> data = new HashMap<>();
        data.put("txn_mode", AppUtils.encrypt(getTransactionModeCode().toString()));
        FormFields.putEncryptedText(txtAmount, data, "amount");

        // Bank fields are sent for every mode, including UPI, with whatever the form currently
        // shows.
        FormFields.putEncryptedText(txtCreditAccount, data, "credit_account");
        FormFields.putEncryptedText(txtIFSCCode, data, "ifsc_code");
        FormFields.putEncryptedText(txtBeneficiaryName, data, "bene_name");

        data.put("bank_name", AppUtils.encrypt(txtBank.getText().toString().trim()));

        // upi_mode and vpa stay empty except in UPI mode, where vpa is the trimmed UPI ID and
        // upi_mode is "VPA".
        String upi_mode = "";
        String vpa = "";
        if (getTransactionModeCode().compareTo(TransactionMode.UPI) == 0) {
            vpa = FormFields.trimmedText(txtUPIID);
            upi_mode = "VPA";
        }
        FormFields.putEncrypted(upi_mode, data, "upi_mode", vpa, "vpa");

        data.put("latitude", AppUtils.encrypt(df.format(latitude)));
        data.put("longitude", AppUtils.encrypt(df.format(longitude)));
        data.put("ip", AppUtils.encrypt(IpAddress));
        FormFields.putEncryptedText(txtRemark, data, "remark");
        // The OTP text is sent only when the OTP step succeeded; otherwise an encrypted empty
        // value is sent.
        data.put("otp", AppUtils.encrypt(isOTPVerified ? FormFields.trimmedText(txtOTP) : ""));

        // Stage is set before sending so the reply takes the transfer branch of onResult, which
        // may close the screen.
        stage = STAGE_TRANSFER;
        new ApiRequestTask(AEPSSettlement.this, this, ApiUrls.AEPS_SETTLEMENT_TRANSFER,
                data, this, true).send();
    }
}
