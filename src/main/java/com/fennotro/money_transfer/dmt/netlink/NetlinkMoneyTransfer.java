/*
 * Sends money to a beneficiary passed in by the launching intent, using two server round trips
 * that share one response handler. onViewChargesClick posts the amount to the charges URL. On
 * success it shows the rounded amount and charges and reveals the transfer button. Any later edit
 * to the amount hides them again through the TextWatcher, so charges must be fetched for the
 * current amount before a transfer can start. onTransferClick validates the form, asks for
 * confirmation and opens EnterPIN with request code 9874, and onActivityResult sends the transfer
 * once that screen reports success. requestType records which request was sent last, so onResult
 * knows how to parse the reply.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DefaultCode2;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.netlink.data.NetlinkBeneficiary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;


import dialog.ConfirmDialog;
import dialogmodel.DialogButton;

import org.json.JSONObject;

public class NetlinkMoneyTransfer extends AppCompatActivity implements ResponseListener {

    public TextInputEditText bankInput, beneficiaryNameInput, accountNumberInput, ifscInput, amountInput;
    public Button viewChargesButton, transferButton;
    public RoundRectView chargesLayout;
    public TextView amountTextView, chargesTextView;
    /**
     * Set in onCreate only when the intent carries both the Beneficiary and MobileNumber extras.
     * The transfer request and the receipt read its ids and bank name.
     */
    public NetlinkBeneficiary beneficiary;
    public String mobileNumber;
    /**
     * Starts at 0, which matches neither constant, so a reply that arrives before any request is
     * sent is ignored. Each send overwrites it, so only the most recent request type decides how a
     * reply is parsed.
     */
    public Integer requestType = 0;
    public final Integer transferRequest = 1, chargesRequest = 2;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 is the request code used to launch EnterPIN in onTransferClick. The transfer is
        // sent only when that screen returns RESULT_OK with a true "Status" extra, so a cancelled
        // or failed PIN entry does nothing.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK && data != null) {
                if (FormFields.booleanExtra(data, "Status", false)) {
                    // Every value is encrypted before it is added. Bank, account number, IFSC,
                    // amount and name come from the current field text, so any edits to the
                    // prefilled fields are what gets sent, while both ids come from the
                    // beneficiary object.
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put("mobile_number", AppUtils.encrypt(mobileNumber));
                    FormFields.putEncryptedText(bankInput, parameters, "bank_name");
                    FormFields.putEncryptedText(accountNumberInput, parameters, "account_number");
                    FormFields.putEncryptedText(ifscInput, parameters, "ifsc");
                    parameters.put("beneficiary_id", AppUtils.encrypt(beneficiary.getBeneficiary_id()));
                    parameters.put("sender_id", AppUtils.encrypt(beneficiary.getSender_id()));
                    FormFields.putEncryptedText(amountInput, parameters, "amount");
                    FormFields.putEncryptedText(beneficiaryNameInput, parameters, "name");

                    // Set before sending so that onResult takes the transfer branch for this
                    // reply.
                    requestType = transferRequest;
                    new ApiRequestTask(NetlinkMoneyTransfer.this, NetlinkMoneyTransfer.this, ApiUrls.moneyTransferUrl, parameters, NetlinkMoneyTransfer.this, true).send();
                }
            }
        }
    }

    @Override
    public final void onResult(String result, boolean isSuccess) {
        if (!isSuccess) {
            try {
                if (requestType.compareTo(chargesRequest) == 0) {
                    JSONObject responseObject = new JSONObject(result);
                    String status = responseObject.getString("status");
                    // A status that is neither the success code nor the failure code is ignored
                    // without feedback.
                    if (status.equals(ResultCodes.resultCodeSuccess.toString())) {
                        JSONObject chargesObject = responseObject.getJSONObject("message");
                        String amount = chargesObject.getString("amount");
                        BigDecimal temp;
                        // An unparseable value falls back to zero, so the label shows 0.00 instead
                        // of failing. HALF_UP at two places turns "12.345" into "12.35" and "10"
                        // into "10.00".
                        try {
                            temp = new BigDecimal(amount);
                        } catch (Exception e) {
                            temp = BigDecimal.ZERO;
                        }
                        amountTextView.setText(temp.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String charges = chargesObject.getString("charges");
                        try {
                            temp = new BigDecimal(charges);
                        } catch (Exception e) {
                            temp = BigDecimal.ZERO;
                        }
                        chargesTextView.setText(temp.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // This is the only place the transfer button is made visible, and it
                        // happens only after a successful charges reply. afterTextChanged reverses
                        // all three visibility changes.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                    } else if (status.equals(ResultCodes.resultCodeFailure.toString())) {
                        String message = responseObject.getString("message");
                        AppUtils.showToast(NetlinkMoneyTransfer.this,
                                getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
                    }
                } else if (requestType.compareTo(transferRequest) == 0) {
                    JSONObject responseObject = new JSONObject(result);
                    String status = responseObject.getString("status");
                    String message = responseObject.getString("message");
                    // Only the transfer-success code leads to the receipt; the success code used
                    // for charges is not accepted here.
                    if (status.equals(ResultCodes.resultCodeTransferSuccess.toString())) {
                        AppUtils.showToast(NetlinkMoneyTransfer.this, message);

                        JSONObject responseJSON = responseObject.getJSONObject("res");
                        String referenceNumber = responseJSON.getString("ref_no");
                        String requestID = responseJSON.getString("txn_id");

                        // The receipt is built from local state. The bank comes from the
                        // beneficiary object rather than the bank field, and Amount and
                        // SuccessAmount both repeat the typed amount. FailedAmount is fixed at
                        // "0", and CCF is the rounded charges text last shown on screen.
                        Intent receiptPage = new Intent(this, DMTReceipt.class);
                        receiptPage.putExtra("BeneficiaryCode", beneficiary.getBeneficiary_id());
                        receiptPage.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        receiptPage.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        receiptPage.putExtra("Bank", beneficiary.getBank_name());
                        receiptPage.putExtra("IFSCode", ifscInput.getText().toString().trim());
                        receiptPage.putExtra("Mode", "IMPS");
                        receiptPage.putExtra("Amount", amountInput.getText().toString().trim());
                        receiptPage.putExtra("ReferenceNumber", referenceNumber);
                        receiptPage.putExtra("RequestID", requestID);
                        receiptPage.putExtra("Message", message);
                        receiptPage.putExtra("SuccessAmount", amountInput.getText().toString().trim());
                        receiptPage.putExtra("FailedAmount", "0");
                        receiptPage.putExtra("CCF", chargesTextView.getText().toString().trim());
                        receiptPage.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(receiptPage);

                        // Closing this screen means going back from the receipt does not return to
                        // the completed form.
                        finish();
                    } else {
                        // Any other status shows the server's message and leaves the form as it
                        // is, so the user can try again.
                        AppUtils.showToast(NetlinkMoneyTransfer.this, message);
                    }
                }
            } catch (Exception e) {
                // A parse error, such as a missing key or non-JSON text, is only logged and the
                // user sees no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks run in order and only the first problem is reported: an empty name, then an empty
     * account number, then an amount that is not above zero.
     */
    public void onTransferClick(View view) {
        BigDecimal temp;
        try {
            // Text that is not a number becomes zero, so it fails the amount check below instead
            // of throwing.
            temp = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            temp = BigDecimal.ZERO;
        }

        Boolean cancel = false;
        if (FormFields.trimmedTextEquals(beneficiaryNameInput, "")) {
            int code = DefaultCode2.VALUE;
            AppUtils.showToast(NetlinkMoneyTransfer.this, getResources().getString(R.string.please_enter_beneficiary_name));
            cancel = true;
        } else if (FormFields.trimmedTextEquals(accountNumberInput, "")) {
            int code = DefaultCode2.VALUE;
            AppUtils.showToast(NetlinkMoneyTransfer.this, getResources().getString(R.string.please_enter_account_number));
            cancel = true;
        } else if (temp.compareTo(BigDecimal.ZERO) < 1) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            cancel = true;
        }

        if (!cancel) {
            String title = getResources().getString(R.string.dmt);
            String text = getResources().getString(R.string.are_you_sure_you_want_to_transfer);
            // Yes closes the dialog and opens EnterPIN. The transfer itself is sent later, from
            // onActivityResult, when the result for this request code arrives.
            DialogButton yesButton = new DialogButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, host -> {
                host.dismiss();
                Intent intent = new Intent(NetlinkMoneyTransfer.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "NETLINK_DMT");
                startActivityForResult(intent, 9874);
            });
            DialogButton cancelButton = new DialogButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new CancelChargesListener());
            ConfirmDialog confirmDialog = new ConfirmDialog(NetlinkMoneyTransfer.this, title, text, false, yesButton, cancelButton);
            confirmDialog.show();
        }
    }

    /**
     * Only the amount is checked here, using the same zero-or-negative rule as onTransferClick.
     */
    public void onViewChargesClick(View view) {
        BigDecimal temp;
        try {
            temp = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            temp = BigDecimal.ZERO;
        }

        Boolean cancel = false;
        if (temp.compareTo(BigDecimal.ZERO) < 1) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
            cancel = true;
        }

        if (!cancel) {
            // Set before the request is sent so that the reply is parsed as charges.
            requestType = chargesRequest;

            HashMap<String, String> parameters = new HashMap<>();
            FormFields.putEncrypted("1", parameters, "mode", "1", "dmt2");
            // The trimmed text is sent exactly as typed, not the parsed BigDecimal, so "05" is
            // sent as "05".
            parameters.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            new ApiRequestTask(NetlinkMoneyTransfer.this, NetlinkMoneyTransfer.this, ApiUrls.chargesUrl, parameters, NetlinkMoneyTransfer.this, true).send();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        bankInput = findViewById(R.id.txtBank);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountInput = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        amountTextView = findViewById(R.id.tvAmount);
        chargesTextView = findViewById(R.id.tvCharges);

        // Both extras are required together. If either one is missing, the fields stay empty and
        // beneficiary and mobileNumber stay null.
        Intent intent = getIntent();
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (NetlinkBeneficiary) intent.getSerializableExtra("Beneficiary");
            bankInput.setText(beneficiary.getBank_name());
            beneficiaryNameInput.setText(beneficiary.getName());
            accountNumberInput.setText(beneficiary.getAccount_no());
            ifscInput.setText(beneficiary.getIfsc());
            mobileNumber = intent.getStringExtra("MobileNumber");
        }

        // The watcher is added after the fields are filled. Any later change to the amount clears
        // the fetched charges and hides the transfer button, which forces a new charges request
        // for the new amount.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                viewChargesButton.setVisibility(View.VISIBLE);
                chargesLayout.setVisibility(View.GONE);
                transferButton.setVisibility(View.GONE);
                amountTextView.setText("");
                chargesTextView.setText("");
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
