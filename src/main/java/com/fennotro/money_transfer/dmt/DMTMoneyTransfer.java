/*
 * Runs a direct money transfer to a beneficiary passed in by the launching intent, using three
 * server round trips that all report back to onResult. On start it fills the beneficiary fields
 * and requests the operator list for the IFSC code; picking an operator writes its id into
 * modeText. View charges fetches and shows a fee breakdown, which also reveals the transfer
 * button, and any later edit to the amount or mode hides it again through resetCharges. Transfer
 * asks for confirmation, collects a PIN from EnterPIN, then sends the transfer and on success
 * opens DMTReceipt and closes. The single requestState field tells onResult which reply it is
 * parsing, so it must be set before each request is sent.
 */
package com.fennotro.money_transfer.dmt;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Beneficiary;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import dialog.ConfirmDialog;
import dialogmodel.DialogButton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that onResult can receive the server replies for the operator,
 * charges and transfer requests started below.
 */
public class DMTMoneyTransfer extends AppCompatActivity implements ResponseListener {

    /**
     * Set only from the "Beneficiary" extra in onCreate; its bank name is copied into the receipt
     * after a successful transfer.
     */
    public Beneficiary beneficiary;
    /**
     * Sender's mobile number from the "MobileNumber" extra, sent with each transfer request as
     * mobile_number.
     */
    public String mobileNumber;

    public TextInputEditText beneficiaryCodeInput, beneficiaryNameInput, accountNumberInput, ifscInput, amountInput;
    public Button viewChargesButton, transferButton;
    /**
     * Read-only views for the charges breakdown; modeText holds the chosen operator id, which both
     * requests send as operator_id and both click handlers treat as unset while it reads "0".
     */
    public TextView chargesText, ccfText, chargesGstText, gstText, commissionWithoutGstText, commissionGstText, commissionWithGstText, tdsText, modeText, amountText;
    public AutoCompleteTextView modeInput;
    public RoundRectView chargesLayout;

    /**
     * Tag for the request in flight: each request path assigns one of the three STATE_ constants
     * before sending, and onResult branches on it. Starting a new request overwrites the tag, so a
     * reply that arrives after another request has started is parsed as the newer kind.
     */
    public Integer requestState = 0;
    public final Integer STATE_LOAD_OPERATORS = 1;
    public final Integer STATE_TRANSFER = 2;
    public final Integer STATE_CHARGES = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryCodeInput = findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameInput = findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        ifscInput = findViewById(R.id.txtIFSCCode);
        transferButton = findViewById(R.id.btnTransfer);
        amountInput = findViewById(R.id.txtAmount);
        viewChargesButton = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);

        amountText = findViewById(R.id.tvAmount);
        commissionWithGstText = findViewById(R.id.tvCommissionWithGST);
        ccfText = findViewById(R.id.tvCCF);
        chargesText = findViewById(R.id.tvCharges);
        gstText = findViewById(R.id.tvGST);
        commissionWithoutGstText = findViewById(R.id.tvCommissionWithoutGST);
        tdsText = findViewById(R.id.tvTDS);
        chargesGstText = findViewById(R.id.tvChargesGST);
        commissionGstText = findViewById(R.id.tvCommissionGST);
        modeText = findViewById(R.id.tvMode);
        modeInput = findViewById(R.id.txtMode);

        // Both extras must be present; otherwise the fields stay empty, beneficiary stays null and
        // no operator list is requested, so the mode dropdown has no items.
        Intent intent = getIntent();
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (Beneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeInput.setText(beneficiary.getBeneficiaryCode());
            beneficiaryNameInput.setText(beneficiary.getBeneficiaryName());
            accountNumberInput.setText(beneficiary.getAccountNumber());
            ifscInput.setText(beneficiary.getIFSC());
            mobileNumber = intent.getStringExtra("MobileNumber");

            // Load available operators by IFSC code
            requestState = STATE_LOAD_OPERATORS;

            // The IFSC code is read back from the input just filled, trimmed, and sent as
            // bank_code; the reply is handled by the STATE_LOAD_OPERATORS branch of onResult.
            HashMap<String, String> params = new HashMap<>();
            params.put("bank_code", AppUtils.encrypt(ifscInput.getText().toString().trim()));
            new ApiRequestTask(this, this, ApiUrls.DMT_GET_OPERATORS, params, this, true).send();
        }

        // Opens the list on a tap, since the choices come from the server list set as the adapter
        // rather than from typing.
        modeInput.setOnClickListener(v -> modeInput.showDropDown());

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the amount, even one digit, hides the charges and the transfer
                // button, so a transfer can only be started after charges were fetched for the
                // current amount.
                resetCharges(DMTMoneyTransfer.this);
            }
        });

        ViewUtils.setupButtons(transferButton, viewChargesButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResult(String message, boolean hasError) {
        // Replies flagged as errors are ignored in every state: no toast, and the screen stays as
        // it was.
        if (!hasError) {
            if (requestState == STATE_LOAD_OPERATORS) {
                ArrayList<Operator> operators = new ArrayList<>();
                // Parsing stops at the first entry missing operator_id or operator_name; the
                // operators read before it still go into the dropdown, and a reply that is not a
                // JSON array yields an empty list.
                try {
                    JSONArray jsonArray = new JSONArray(message);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String operator_id = jsonObject.getString("operator_id");
                        String operator_name = jsonObject.getString("operator_name");

                        operators.add(new Operator(operator_id, operator_name, "", null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<Operator> modeAdapter = new ArrayAdapter<>(this, R.layout.list_item_1, R.id.txt, operators);
                modeInput.setAdapter(modeAdapter);

                // Choosing an operator stores its id in modeText and clears any charges fetched
                // for the previous operator.
                modeInput.setOnItemClickListener((parent, view, position, id) -> {
                    Operator o = (Operator) modeInput.getAdapter().getItem(position);
                    modeText.setText(o.getOperator_id());

                    resetCharges(DMTMoneyTransfer.this);
                });
            } else if (requestState == STATE_TRANSFER) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // Only the two known status codes are handled; any other value does nothing,
                    // and a missing status throws and is only logged.
                    String status = jsonObject.getString("status");

                    if (status.equals(ResultCodes.DMT_TRANSFER_SUCCESS.toString())) {
                        String referenceNumber = "";
                        String requestID = "";

                        // Without a details object the receipt gets empty reference number and
                        // request id strings.
                        if (jsonObject.has("details")) {
                            JSONObject jObject = jsonObject.getJSONObject("details");
                            referenceNumber = jObject.getString("ref_no");
                            requestID = jObject.getString("txn_id");
                        }

                        // success, failed and errors are required: if any is missing, the JSON
                        // exception skips the receipt and finish, leaving the form on screen.
                        String successAmount = jsonObject.getString("success");
                        String failedAmount = jsonObject.getString("failed");

                        JSONArray msgJsonArray = jsonObject.getJSONArray("errors");

                        // Joins the error strings with newlines and no trailing newline, e.g.
                        // ["Limit hit","Retry"] becomes "Limit hit\nRetry"; an empty array gives
                        // an empty message.
                        String msgStr = "";
                        for (int i = 0; i < msgJsonArray.length(); i++) {
                            if (!msgStr.equals("")) {
                                msgStr = msgStr + "\n";
                            }
                            msgStr = msgStr + msgJsonArray.getString(i);
                        }

                        // The receipt is filled from the form as it is now plus the server's
                        // amounts; CCF is the formatted value from the last charges reply, since
                        // the transfer button only shows after one.
                        Intent intent = new Intent(this, DMTReceipt.class);
                        intent.putExtra("BeneficiaryCode", beneficiaryCodeInput.getText().toString().trim());
                        intent.putExtra("BeneficiaryName", beneficiaryNameInput.getText().toString().trim());
                        intent.putExtra("AccountNumber", accountNumberInput.getText().toString().trim());
                        intent.putExtra("Bank", beneficiary.getBankname());
                        intent.putExtra("IFSCode", ifscInput.getText().toString().trim());
                        intent.putExtra("Mode", modeInput.getText().toString().trim());
                        intent.putExtra("Amount", amountInput.getText().toString().trim());
                        intent.putExtra("ReferenceNumber", referenceNumber);
                        intent.putExtra("RequestID", requestID);
                        intent.putExtra("Message", msgStr);
                        intent.putExtra("SuccessAmount", successAmount);
                        intent.putExtra("FailedAmount", failedAmount);
                        intent.putExtra("CCF", ccfText.getText().toString().trim());
                        intent.putExtra("Status", getResources().getString(R.string.success));
                        startActivity(intent);

                        // compareTo ignores scale, so an entered 100 matches a success of "100.00"
                        // and the toast shows; a partial success such as 60 of 100 skips the toast
                        // but still finishes.
                        BigDecimal amount;
                        try {
                            amount = new BigDecimal(amountInput.getText().toString().trim());
                        } catch (Exception e) {
                            amount = BigDecimal.ZERO;
                        }

                        BigDecimal success;
                        try {
                            success = new BigDecimal(successAmount);
                        } catch (Exception e) {
                            success = BigDecimal.ZERO;
                        }

                        if (amount.compareTo(success) == 0) {
                            AppUtils.showToast(this, getResources().getString(R.string.amount_transferred_successfully));
                        }
                        // Finishing right after starting the receipt removes this form, so going
                        // back from the receipt does not return to it.
                        finish();
                    } else if (status.equals(ResultCodes.DMT_TRANSFER_FAILED.toString())) {
                        // A failed transfer only shows the server message; the form stays filled
                        // so the user can retry.
                        AppUtils.showToast(this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState == STATE_CHARGES) {
                try {
                    JSONObject jsonObject = new JSONObject(message);

                    String status = jsonObject.getString("status");
                    if (status.equals(ResultCodes.DMT_CHARGES_SUCCESS.toString())) {
                        // For the success status, message holds an object of fee fields rather
                        // than text.
                        JSONObject dataJsonObject = jsonObject.getJSONObject("message");

                        // Every fee is parsed to BigDecimal with zero as the fallback for
                        // unparsable text, then shown with two decimals rounded half up, e.g.
                        // "12.345" shows as 12.35 and "1E+3" as 1000.00; a missing key instead
                        // throws and leaves the views unchanged.
                        String amount = dataJsonObject.getString("amount");

                        BigDecimal amountDecimal;
                        try {
                            amountDecimal = new BigDecimal(amount);
                        } catch (Exception e) {
                            amountDecimal = BigDecimal.ZERO;
                        }
                        amountText.setText(amountDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        String ccf = dataJsonObject.getString("ccf");
                        String charges = dataJsonObject.getString("ezypay_charges");
                        String gst = dataJsonObject.getString("gst");
                        String commissionWithoutGST = dataJsonObject.getString("commission_without_gst");
                        String commissionWithGST = dataJsonObject.getString("commission_with_gst");
                        String tds = dataJsonObject.getString("tds");
                        String chargesGST = dataJsonObject.getString("charges_gst");
                        String commissionGST = dataJsonObject.getString("commission_gst");

                        BigDecimal ccfDecimal;
                        BigDecimal chargesDecimal;
                        BigDecimal gstDecimal;
                        BigDecimal commissionWithoutGSTDecimal;
                        BigDecimal commissionWithGSTDecimal;
                        BigDecimal tdsDecimal;
                        BigDecimal chargesGSTDecimal;
                        BigDecimal commissionGSTDecimal;

                        try {
                            ccfDecimal = new BigDecimal(ccf);
                        } catch (Exception e) {
                            ccfDecimal = BigDecimal.ZERO;
                        }

                        try {
                            chargesDecimal = new BigDecimal(charges);
                        } catch (Exception e) {
                            chargesDecimal = BigDecimal.ZERO;
                        }

                        try {
                            gstDecimal = new BigDecimal(gst);
                        } catch (Exception e) {
                            gstDecimal = BigDecimal.ZERO;
                        }

                        try {
                            commissionWithoutGSTDecimal = new BigDecimal(commissionWithoutGST);
                        } catch (Exception e) {
                            commissionWithoutGSTDecimal = BigDecimal.ZERO;
                        }

                        try {
                            commissionWithGSTDecimal = new BigDecimal(commissionWithGST);
                        } catch (Exception e) {
                            commissionWithGSTDecimal = BigDecimal.ZERO;
                        }

                        try {
                            tdsDecimal = new BigDecimal(tds);
                        } catch (Exception e) {
                            tdsDecimal = BigDecimal.ZERO;
                        }

                        try {
                            chargesGSTDecimal = new BigDecimal(chargesGST);
                        } catch (Exception e) {
                            chargesGSTDecimal = BigDecimal.ZERO;
                        }

                        try {
                            commissionGSTDecimal = new BigDecimal(commissionGST);
                        } catch (Exception e) {
                            commissionGSTDecimal = BigDecimal.ZERO;
                        }

                        ccfText.setText(ccfDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesText.setText(chargesDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        gstText.setText(gstDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionWithoutGstText.setText(commissionWithoutGSTDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionWithGstText.setText(commissionWithGSTDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        tdsText.setText(tdsDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesGstText.setText(chargesGSTDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionGstText.setText(commissionGSTDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());

                        // Only a successful charges reply reveals the transfer button;
                        // resetCharges is the only other place that changes these three
                        // visibilities.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);
                    } else if (status.equals(ResultCodes.DMT_CHARGES_FAILED.toString())) {
                        String msg = jsonObject.getString("message");
                        // The server message is appended after a space to the localized failure
                        // text.
                        AppUtils.showToast(this, getResources().getString(R.string.failed_to_calculate_charges) + " " + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874 matches the request code used when starting EnterPIN in onTransferClick; the
        // transfer is sent only when the PIN screen returns RESULT_OK with a true Status extra,
        // otherwise nothing happens.
        if (requestCode == 9874) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (FormFields.booleanExtra(data, "Status", false)) {
                        // Set before sending so onResult parses the reply as a transfer.
                        requestState = STATE_TRANSFER;

                        HashMap<String, String> params = new HashMap<>();
                        params.put("mobile_number", AppUtils.encrypt(mobileNumber));
                        FormFields.putEncryptedText(beneficiaryCodeInput, params, "bene_code");
                        FormFields.putEncryptedText(accountNumberInput, params, "account_number");
                        FormFields.putEncryptedText(ifscInput, params, "ifsc");
                        FormFields.putEncryptedText(modeText, params, "operator_id");
                        // The amount is sent as the trimmed typed text, e.g. " 100 " becomes
                        // "100", not as the parsed BigDecimal.
                        params.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));

                        new ApiRequestTask(this, this, ApiUrls.DMT_TRANSFER, params, this, true).send();
                    }
                }
            }
        }
    }

    public void onTransferClick(View v) {
        // Unparsable text becomes zero so that it fails the amount check below, e.g. "abc" or an
        // empty field is rejected like "0".
        BigDecimal amountDecimal;
        try {
            amountDecimal = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amountDecimal = BigDecimal.ZERO;
        }

        Boolean isValidated = false;
        // Checks run in order and only the first failure is reported: the three text fields by
        // toast, then the mode, then the amount as an error on its field with focus. The IFSC
        // field is not checked here.
        if (FormFields.trimmedTextEquals(beneficiaryCodeInput, "")) {
            isValidated = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if (FormFields.trimmedTextEquals(beneficiaryNameInput, "")) {
            isValidated = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if (FormFields.trimmedTextEquals(accountNumberInput, "")) {
            isValidated = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_account_number));
        } else if (FormFields.trimmedTextEquals(modeText, "0")) {
            isValidated = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else {
            // compareTo(...) < 1 means the amount is zero or negative; 0.01 is the smallest
            // two-decimal amount that passes.
            if (amountDecimal.compareTo(BigDecimal.ZERO) < 1) {
                isValidated = false;
                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                amountInput.requestFocus();
            } else {
                isValidated = true;
            }
        }

        if (isValidated) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);

            String btnText1 = getResources().getString(R.string.yes);
            // Yes only starts the PIN screen; the transfer request waits for its result in
            // onActivityResult.
            DialogButton btn1 = new DialogButton(btnText1, R.drawable.ic_baseline_check_30, dialog -> {
                dialog.dismiss();

                // The PIN screen reports back through onActivityResult with request code 9874
                Intent intent = new Intent(DMTMoneyTransfer.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", "DMT");
                startActivityForResult(intent, 9874);
            });

            String btnText2 = getResources().getString(R.string.no);
            // No just closes the dialog, leaving the form and charges as they are.
            DialogButton btn2 = new DialogButton(btnText2, R.drawable.ic_baseline_close_24, dialog -> dialog.dismiss());

            new ConfirmDialog(DMTMoneyTransfer.this, title, message, false, btn1, btn2).show();
        }
    }

    public void onViewChargesClick(View v) {
        // Charges need only a mode and a positive amount, using the same zero fallback and checks
        // as onTransferClick, but not the beneficiary fields.
        BigDecimal amountDecimal;
        try {
            amountDecimal = new BigDecimal(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amountDecimal = BigDecimal.ZERO;
        }

        Boolean isValidated = false;
        if (FormFields.trimmedTextEquals(modeText, "0")) {
            isValidated = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if (amountDecimal.compareTo(BigDecimal.ZERO) < 1) {
            isValidated = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            isValidated = true;
        }

        if (isValidated) {
            // Set before sending so the reply is parsed by the charges branch of onResult.
            requestState = STATE_CHARGES;

            HashMap<String, String> params = new HashMap<>();
            FormFields.putEncryptedText(modeText, params, "operator_id");
            params.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));

            new ApiRequestTask(this, this, ApiUrls.DMT_VIEW_CHARGES, params, this, true).send();
        }
    }

    // Hides the charges breakdown and the transfer button until charges are fetched again
    public static void resetCharges(DMTMoneyTransfer activity) {
        // Static, so callers pass the activity; it runs from the amount watcher and the operator
        // picker, each time a value the charges depend on changes.
        activity.viewChargesButton.setVisibility(View.VISIBLE);
        activity.chargesLayout.setVisibility(View.GONE);
        activity.transferButton.setVisibility(View.GONE);

        // Blanks every breakdown value so that none from an earlier amount or operator survives
        // until the next charges reply fills them again.
        activity.amountText.setText("");
        activity.ccfText.setText("");
        activity.chargesText.setText("");
        activity.gstText.setText("");
        activity.commissionWithoutGstText.setText("");
        activity.commissionWithGstText.setText("");
        activity.tdsText.setText("");
        activity.chargesGstText.setText("");
        activity.commissionGstText.setText("");
    }
}
