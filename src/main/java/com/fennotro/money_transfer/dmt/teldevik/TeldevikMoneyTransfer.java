/*
 * Sends money from a remitter to the beneficiary passed in by the launching intent, in two stages.
 * View Charges checks the mode and amount, asks the server for the charges and shows them with the
 * transfer section. Transfer checks the full form and asks for confirmation. It then opens
 * EnterPIN, and a verified PIN starts an IP lookup whose result is sent along with the transfer
 * request. Both requests report to the same onResult, so requestType must be set before each send
 * to pick the branch. Editing the amount hides the quoted charges again, so they must be requested
 * anew.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.TextFormat;

import com.github.florent37.shapeofview.shapes.RoundRectView;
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
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import dialog.ActionHost;
import dialog.ConfirmDialog;
import dialogmodel.DialogButton;

import org.json.JSONObject;

import constants.TransferMode;

public class TeldevikMoneyTransfer extends AppCompatActivity implements ResponseListener, IpCallback {

    public TextInputLayout tilRemitterMobile;
    public TextInputEditText etRemitterMobile, etBeneficiaryName, etBeneficiaryBank, etAccountNumber, etIfscCode, etBirthDate, etAddress, etPincode, etAmount, etRemark;
    public AutoCompleteTextView txtMode;
    public Button btnTransfer, btnViewCharges;
    public RoundRectView chargesLayout;
    public LinearLayout transferLayout;
    /**
     * Comes only from the launching intent. It stays null if the intent lacks either extra, and
     * onTransferClick then refuses to continue.
     */
    public TeldevikBeneficiary selectedBeneficiary;

    // Charges Layout
    public TextView tvAmount, tvCharges;

    /**
     * Tells onResult which request the current reply belongs to. It is 0 until the first request,
     * so a reply before either send is ignored.
     */
    public Integer requestType = 0;
    public final Integer REQUEST_CHARGES = 1, REQUEST_TRANSFER = 2;

    @Override
    public void onResult(String result, boolean status) {
        if (!status) {
            // Integer fields are compared with compareTo rather than ==, so the values themselves
            // are compared and not the boxed objects.
            if (requestType.compareTo(REQUEST_CHARGES) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String responseStatus = jsonObject.getString("status");

                    if (responseStatus.equals("1")) {

                        // On success "message" holds an object with the quoted figures; on failure
                        // it is a plain string, read below.
                        jsonObject = jsonObject.getJSONObject("message");

                        String s_amount = jsonObject.getString("amount");
                        BigDecimal amount;
                        try {
                            // An unparseable amount falls back to zero rather than failing the
                            // whole reply. Values are shown with two decimals, rounded half up:
                            // "1234.5" shows as "1234.50" and "10.005" as "10.01".
                            amount = new BigDecimal(s_amount);
                        } catch (Exception e) {
                            amount = BigDecimal.ZERO;
                        }
                        tvAmount.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String s_charges = jsonObject.getString("charges");
                        BigDecimal charges;
                        try {
                            charges = new BigDecimal(s_charges);
                        } catch (Exception e) {
                            charges = BigDecimal.ZERO;
                        }
                        tvCharges.setText(charges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // The charges quote is shown together with the transfer section, and the
                        // View Charges button is hidden until the amount changes.
                        btnViewCharges.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferLayout.setVisibility(View.VISIBLE);
                    } else { // Failed to Calculate Charges
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(REQUEST_TRANSFER) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String responseStatus = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);

                    // The server message is always toasted first. Only status "1" (success) or "3"
                    // (pending) opens the receipt and closes this screen; any other status leaves
                    // the form in place for another try.
                    if (responseStatus.equals("1") || responseStatus.equals("3")) { // Success or Pending
                        String referenceNumber = jsonObject.getString("rrn");
                        String requestID = jsonObject.getString("txn_id");

                        Intent intent = new Intent(TeldevikMoneyTransfer.this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", selectedBeneficiary.getBene_id());
                        intent.putExtra("BeneficiaryName", etBeneficiaryName.getText().toString().trim());
                        intent.putExtra("AccountNumber", etAccountNumber.getText().toString().trim());
                        intent.putExtra("Bank", selectedBeneficiary.getBankname());
                        intent.putExtra("IFSCode", etIfscCode.getText().toString().trim());
                        intent.putExtra("Mode", txtMode.getText().toString().trim());
                        intent.putExtra("Amount", etAmount.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", referenceNumber);
                        intent.putExtra("RequestID", requestID);
                        intent.putExtra("Message", message);
                        // The full amount is reported as succeeded and "0" as failed. CCF is the
                        // charge text last shown in the quote.
                        intent.putExtra("SuccessAmount", etAmount.getText().toString().trim());
                        intent.putExtra("FailedAmount", "0");
                        intent.putExtra("CCF", tvCharges.getText().toString().trim());
                        intent.putExtra("Status", responseStatus.equals("1") ? getResources().getString(R.string.success) : getResources().getString(R.string.pending));
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps the chosen mode text to a TransferMode code by comparing it with the same localized
     * strings the dropdown is filled with. Any other text, including empty, gives 0.
     */
    public Integer getModeCode() {
        Integer code = 0;

        String textMode = FormFields.trimmedText(txtMode);
        if (textMode.equals(getResources().getString(R.string.imps))) {
            code = TransferMode.IMPS;
        } else if (textMode.equals(getResources().getString(R.string.neft))) {
            code = TransferMode.NEFT;
        }
        return code;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9874 matches the EnterPIN launch in onTransferClick. The IP lookup starts
        // only when the returned Status extra is true, and this activity is the callback, so the
        // transfer continues in onIpReceived.
        if (requestCode == 9874 && resultCode == Activity.RESULT_OK && data != null) {
            boolean pin_status = FormFields.booleanExtra(data, "Status", false);

            if (pin_status) {
                IpAddressFetcher ipAddressFetcher = new IpAddressFetcher(this, TeldevikMoneyTransfer.this, this);
                ipAddressFetcher.fetchIpAddress();
            }
        }
    }

    public void onTransferClick(View v) {
        // Empty or non-numeric input becomes zero, so it fails the same amount check as "0".
        BigDecimal amount;
        try {
            amount = new BigDecimal(etAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean isValid = true;
        if (selectedBeneficiary == null) {
            isValid = false;
            AppUtils.showToast(TeldevikMoneyTransfer.this, getResources().getString(R.string.please_select_beneficiary));
        } else if (FormFields.trimmedTextEquals(txtMode, "")) {
            isValid = false;
            AppUtils.showToast(TeldevikMoneyTransfer.this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            etAmount.setError(getResources().getString(R.string.please_enter_amount));
            etAmount.requestFocus();
        } else if (FormFields.trimmedTextEquals(etBirthDate, "")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
        } else if (FormFields.trimmedTextEquals(etAddress, "")) {
            isValid = false;
            etAddress.setError(getResources().getString(R.string.please_enter_address));
            etAddress.requestFocus();
        } else if (FormFields.trimmedTextEquals(etPincode, "")) {
            isValid = false;
            etPincode.setError(getResources().getString(R.string.please_enter_pincode));
            etPincode.requestFocus();
        } else if (FormFields.trimmedLength(etPincode) != 6) {
            isValid = false;
            etPincode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            etPincode.requestFocus();
        } else if (FormFields.trimmedTextEquals(etRemark, "")) {
            isValid = false;
            etRemark.setError(getResources().getString(R.string.please_enter_remark));
            etRemark.requestFocus();
        }

        if (isValid) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);

            // Yes closes the dialog and asks for the PIN. The actual send waits for
            // onActivityResult and then onIpReceived.
            ActionHost.DialogButtonListener onYesClick = new ActionHost.DialogButtonListener() {
                @Override
                public void onClick(ActionHost action) {
                    action.dismiss();
                    Intent intent = new Intent(TeldevikMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "TELDEVIK_DMT");
                    startActivityForResult(intent, 9874);
                }
            };

            DialogButton btnYes = new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, onYesClick);

            ActionHost.DialogButtonListener onNoClick = new DismissListener();
            DialogButton btnNo = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, onNoClick);

            new ConfirmDialog(TeldevikMoneyTransfer.this, title, message, false, btnYes, btnNo).show();
        }
    }

    /**
     * Only mode and amount are checked, since the charges depend on just these two. requestType is
     * set before sending so the reply takes the charges branch.
     */
    public void onViewChargesClick(View v) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(etAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        Boolean isValid = true;
        if (FormFields.trimmedTextEquals(txtMode, "")) {
            isValid = false;
            AppUtils.showToast(TeldevikMoneyTransfer.this, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            isValid = false;
            etAmount.setError(getResources().getString(R.string.please_enter_amount));
            etAmount.requestFocus();
        }

        if (isValid) {
            requestType = REQUEST_CHARGES;
            HashMap<String, String> params = new HashMap<>();
            params.put("mode", AppUtils.encrypt(getModeCode().toString()));
            params.put("amount", AppUtils.encrypt(etAmount.getText().toString().trim()));

            new ApiRequestTask(this, this, ApiUrls.teldevikChargesUrl, params, this, true).send();
        }
    }

    /**
     * Builds the transfer request once the device IP is known. The bank details come from
     * selectedBeneficiary rather than from the read-only text fields filled from it.
     */
    @Override
    public void onIpReceived(String ip) {
        HashMap<String, String> params = new HashMap<>();
        FormFields.putEncryptedText(etRemitterMobile, params, "mobile_number");
        FormFields.putEncryptedText(etPincode, params, "pincode");
        FormFields.putEncryptedText(etAddress, params, "address");

        String convertedDate = "";
        try {
            // Converts the displayed birth date to the server's form, for example "05/03/1990"
            // becomes "1990-03-05". If parsing fails, dob stays an empty string and is still sent.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            Date date = format.parse(etBirthDate.getText().toString().trim());
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
            convertedDate = newFormat.format(date);
        } catch (Exception e) {

        }
        params.put("dob", AppUtils.encrypt(convertedDate));
        params.put("bene_id", AppUtils.encrypt(selectedBeneficiary.getBene_id()));
        params.put("mode", AppUtils.encrypt(getModeCode().toString()));
        FormFields.putEncryptedText(etAmount, params, "amount");
        params.put("bene_name", AppUtils.encrypt(selectedBeneficiary.getName()));
        params.put("bank_name", AppUtils.encrypt(selectedBeneficiary.getBankname()));
        params.put("account_number", AppUtils.encrypt(selectedBeneficiary.getAccno()));
        params.put("ifsc", AppUtils.encrypt(selectedBeneficiary.getIfsc()));
        params.put("bank_id", AppUtils.encrypt(selectedBeneficiary.getBankid()));
        params.put("remark", AppUtils.encrypt(etRemark.getText().toString().trim()));
        params.put("ip", AppUtils.encrypt(ip));
        // Set just before sending so the reply is handled as a transfer and not as a charges
        // quote.
        requestType = REQUEST_TRANSFER;
        new ApiRequestTask(this, this, ApiUrls.teldevikTransferUrl, params, this, true).send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tilRemitterMobile = findViewById(R.id.txtILRemitterMobile);
        etRemitterMobile = findViewById(R.id.txtRemitterMobile);
        etBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        etBeneficiaryBank = findViewById(R.id.txtBeneficiaryBank);
        etAccountNumber = findViewById(R.id.txtAccountNumber);
        etIfscCode = findViewById(R.id.txtIFSCCode);
        etBirthDate = findViewById(R.id.txtBirthDate);
        etAddress = findViewById(R.id.txtAddress);
        etPincode = findViewById(R.id.txtPincode);
        etAmount = findViewById(R.id.txtAmount);
        btnTransfer = findViewById(R.id.btnTransfer);
        btnViewCharges = findViewById(R.id.btnViewCharges);
        tvAmount = findViewById(R.id.tvAmount);
        tvCharges = findViewById(R.id.tvCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        txtMode = findViewById(R.id.txtMode);
        transferLayout = findViewById(R.id.transferLayout);
        etRemark = findViewById(R.id.txtRemark);
        TextInputLayout txtIpRemark = findViewById(R.id.txtIpRemark);

        Intent intent = getIntent();
        // Both extras are needed. Without them the beneficiary fields stay blank and
        // selectedBeneficiary stays null.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("Beneficiary")) {
            String mobileNumber = intent.getStringExtra("MobileNumber");
            etRemitterMobile.setText(mobileNumber);

            selectedBeneficiary = (TeldevikBeneficiary) intent.getSerializableExtra("Beneficiary");
            etBeneficiaryName.setText(selectedBeneficiary.getName());
            etBeneficiaryBank.setText(selectedBeneficiary.getBankname());
            etAccountNumber.setText(selectedBeneficiary.getAccno());
            etIfscCode.setText(selectedBeneficiary.getIfsc());
        }

        // The remitter mobile row is hidden, but its field still holds the number that
        // onIpReceived sends.
        tilRemitterMobile.setVisibility(View.GONE);

        etBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, or on the date already in the field if there
                // is one.
                Calendar calendar = Calendar.getInstance();
                if (!FormFields.trimmedTextEquals(etBirthDate, "")) {
                    Date date;
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        date = simpleDateFormat.parse(etBirthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        date = TextFormat.reportParseFailure(e);
                    }
                    calendar.setTime(date);
                }
                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH);
                final int day = calendar.get(Calendar.DAY_OF_MONTH);

                final DatePickerDialog dialog = new DatePickerDialog(TeldevikMoneyTransfer.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months count from 0, so month + 1 is written. Day 5 and month
                        // 2 in 1990 give "05/03/1990", the same dd/MM/yyyy pattern that
                        // onIpReceived parses.
                        String date = String.format(Locale.getDefault(), "%02d", dayOfMonth) + "/" + String.format(Locale.getDefault(), "%02d", month + 1) + "/" + year;
                        etBirthDate.setText(date);
                    }
                }, year, month, day);
                ViewHelpers.showUpToToday(dialog.getDatePicker(), dialog);
            }
        });

        // These localized labels must stay the same strings that getModeCode compares against, or
        // the mode code becomes 0.
        List<String> modeList = new ArrayList<>();
        modeList.add(getResources().getString(R.string.imps));
        modeList.add(getResources().getString(R.string.neft));

        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(TeldevikMoneyTransfer.this, R.layout.list_item_1, R.id.txt, modeList);
        txtMode.setAdapter(modeAdapter);

        txtMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtMode.showDropDown();
            }
        });

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btnViewCharges.setVisibility(View.VISIBLE);
                chargesLayout.setVisibility(View.GONE);
                transferLayout.setVisibility(View.GONE);
                tvAmount.setText("");
                tvCharges.setText("");
            }
        });

        ViewUtils.setupButtons(btnTransfer, btnViewCharges);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Only dismisses the dialog; it is used for the No button of the transfer confirmation.
     */
    public static final class DismissListener implements ActionHost.DialogButtonListener {
        @Override
        public final void onClick(ActionHost action) {
            action.dismiss();
        }
    }
}
