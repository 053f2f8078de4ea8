/*
 * Sends money to a beneficiary handed over by the launching Intent, using three server calls that
 * share one state field. onCreate fills in the beneficiary fields and requests the transfer modes,
 * and picking a mode stores its id in modeView. onViewChargesClick asks for the charge breakdown,
 * and a successful reply shows the transfer button; editing the amount or picking another mode
 * hides it again through resetForm. onTransferClick asks for confirmation and opens a PIN screen,
 * and a correct PIN in onActivityResult submits the transfer, whose reply leads to an OTP screen
 * or to the receipt.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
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
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Operator;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import dialog.ActionHost;
import dialog.ConfirmDialog;

import dialogmodel.DialogButton;

import org.json.JSONObject;

public class GPMoneyTransfer extends AppCompatActivity implements ResponseListener {

    /**
     * Set only in onCreate from the Serializable "Beneficiary" extra. Its bank code is sent with
     * the transfer because no field on screen holds it.
     */
    public GPBeneficiary beneficiary;
    public TextInputEditText beneficiaryCodeInput, beneficiaryNameInput, ifscCodeInput, accountNumberInput, bankNameInput, amountInput;
    /**
     * Holds the id of the chosen mode, not its name, and that id is sent as operator_id. The
     * checks treat the text "0" as no mode chosen.
     */
    public TextView modeView;
    public AutoCompleteTextView modeInput;
    public Button transferButton, viewChargesButton;
    public RoundRectView chargesLayout;
    public TextView amountLabel, commissionLabel, gstLabel, chargesLabel, customerFeeLabel;

    /**
     * Records which request is in flight, and onResult reads it to decide how to parse a reply, so
     * it must be set before each send. The starting value 0 matches no branch of onResult.
     */
    public Integer state = 0;
    public final Integer STATE_LOAD_MODES = 1;
    public final Integer STATE_TRANSFER = 2;
    public final Integer STATE_CHARGES = 3;

    /**
     * The sender's mobile number from the launching Intent; it is sent with the transfer and
     * passed on to the OTP screen.
     */
    public String mobileNumber;

    /**
     * Checks the fields in a fixed order and reports only the first problem, then asks for
     * confirmation. Nothing is sent from here, because Yes only opens the PIN screen.
     */
    public void onTransferClick(View view) {

        BigDecimal bdAmount;
        try {
            // Text that cannot be parsed, such as "abc", falls back to zero, which the amount
            // check then rejects.
            bdAmount = new BigDecimal(amountInput.getText().toString().trim());
        } catch(Exception e) {
            bdAmount = BigDecimal.ZERO;
        }

        Boolean cancel = false;
        if(FormFields.trimmedTextEquals(beneficiaryCodeInput, "")) {
            cancel = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if(FormFields.trimmedTextEquals(beneficiaryNameInput, "")) {
            cancel = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if(FormFields.trimmedTextEquals(accountNumberInput, "")) {
            cancel = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_account_number));
        } else if(FormFields.trimmedTextEquals(ifscCodeInput, "")) {
            cancel = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_enter_ifsc_code));
        } else if(FormFields.trimmedTextEquals(modeView, "0")) {
            cancel = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if(bdAmount.compareTo(BigDecimal.ZERO) < 1) {
            cancel = true;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if(!cancel) {
            String title = getResources().getString(R.string.dmt);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_transfer);

            String yesLabel = getResources().getString(R.string.yes);
            ActionHost.DialogButtonListener yesListener = new ActionHost.DialogButtonListener() {
                @Override
                public void onClick(ActionHost DialogHost) {
                    DialogHost.dismiss();
                    // Request code 9874 routes the PIN result to the first branch of
                    // onActivityResult, where the transfer is actually submitted.
                    Intent intent = new Intent(GPMoneyTransfer.this, EnterPIN.class);
                    intent.putExtra("isRecharge", true);
                    intent.putExtra("ServiceType", "GP_DMT");
                    startActivityForResult(intent, 9874);
                }
            };
            DialogButton yesButton = new DialogButton(yesLabel, R.drawable.ic_baseline_check_30, yesListener);

            String noLabel = getResources().getString(R.string.no);
            ActionHost.DialogButtonListener noListener = new DismissDialogListener();
            DialogButton noButton = new DialogButton(noLabel, R.drawable.ic_baseline_close_24, noListener);

            new ConfirmDialog(this, title, message, false, yesButton, noButton).show();
        }
    }

    /**
     * Checks only the mode and the amount, the two values the charges request needs, using the
     * same rules as onTransferClick.
     */
    public void onViewChargesClick(View view) {
        BigDecimal bdAmount;
        try {
            bdAmount = new BigDecimal(amountInput.getText().toString().trim());
        } catch(Exception e) {
            bdAmount = BigDecimal.ZERO;
        }

        Boolean cancel = false;
        if(FormFields.trimmedTextEquals(modeView, "0")) {
            cancel = true;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_mode));
        } else if(bdAmount.compareTo(BigDecimal.ZERO) < 1) {
            cancel = true;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }

        if(!cancel) {
            // Set before sending so that onResult parses the reply as a charge breakdown.
            state = STATE_CHARGES;

            HashMap<String, String> params = new HashMap<>();
            FormFields.putEncryptedText(modeView, params, "operator_id");
            params.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));

            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.GP_TRANSFER_CHARGES, params, this, true);
            task.send();
        }
    }

    /**
     * Handles the replies to all three requests and picks the parser by state. Replies flagged as
     * errors are ignored, and a JSON error in any branch is only printed, which leaves the screen
     * as it was.
     */
    @Override
    public final void onResult(String result, boolean error) {
        if(!error) {
            if(state.compareTo(STATE_LOAD_MODES) == 0) {
                ArrayList<Operator> operators = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Each key of the reply object is a mode id and its value is the display name,
                    // so {"7":"Fast"} gives an operator with id 7 named Fast. If parsing fails
                    // partway, the modes read so far are still shown.
                    Iterator<String> iterator = jsonObject.keys();

                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        String operatorName = jsonObject.getString(key);

                        Operator operator = new Operator(key, operatorName, "", null);
                        operators.add(operator);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<Operator> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, operators);
                modeInput.setAdapter(adapter);
                // Choosing a mode stores its id and hides any shown charges, because those were
                // worked out for the previous mode.
                modeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Reads from the adapter in use, so position i matches the list as it is
                        // displayed.
                        Operator selectedOperator = (Operator) modeInput.getAdapter().getItem(i);
                        modeView.setText(selectedOperator.getOperator_id());
                        resetForm(GPMoneyTransfer.this);
                    }
                });
            } else if(state.compareTo(STATE_TRANSFER) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("message");
                    // A success with otp_status "1" needs a code before the transfer completes.
                    // Any other otp_status means the transfer is done and the response object
                    // already holds the receipt fields.
                    if(status.equals(ResultCodes.transferSuccess.toString())) {
                        JSONObject responseMsg = jsonObject.getJSONObject("response");
                        if(responseMsg.getString("otp_status").equals("1")) {
                            String otpMessage = responseMsg.getString("remarks");
                            AppUtils.showToast(this, otpMessage);
                            String transactionID = responseMsg.getString("trans_id");
                            // The echoed request goes on as a JSON string, and request code 100
                            // brings the verification result back to onActivityResult.
                            String transferData = responseMsg.getJSONObject("request").toString();

                            Intent intent = new Intent(this, GPTransferVerificationCode.class);
                            intent.putExtra("MobileNumber", mobileNumber);
                            intent.putExtra("TransactionID", transactionID);
                            intent.putExtra("Request", transferData);
                            startActivityForResult(intent, 100);
                        } else {
                            AppUtils.showToast(this, msg);
                            openReceipt(responseMsg.toString());
                        }
                    } else if(status.equals(ResultCodes.transferFailed.toString())) {
                        AppUtils.showToast(this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(state.compareTo(STATE_CHARGES) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Every field read here must be present, or getString throws and the breakdown
                    // stays hidden.
                    if(status.equals(ResultCodes.chargesSuccess.toString())) {
                        JSONObject message = jsonObject.getJSONObject("message");

                        String amount = message.getString("amount");
                        String customerFee = message.getString("customer_fee");
                        String charges = message.getString("charges");
                        String gst = message.getString("gst");
                        String serviceCharge = message.getString("service_charge");
                        String commission = message.getString("commission");

                        // Each value is parsed on its own, so one bad number shows as 0.00 without
                        // hiding the others.
                        BigDecimal bdAmount;
                        try {
                            bdAmount = new BigDecimal(amount);
                        } catch(Exception e) {
                            bdAmount = BigDecimal.ZERO;
                        }

                        BigDecimal bdCustomerFee;
                        try {
                            bdCustomerFee = new BigDecimal(customerFee);
                        } catch(Exception e) {
                            bdCustomerFee = BigDecimal.ZERO;
                        }

                        BigDecimal bdCharges;
                        try {
                            bdCharges = new BigDecimal(charges);
                        } catch(Exception e) {
                            bdCharges = BigDecimal.ZERO;
                        }

                        BigDecimal bdGST;
                        try {
                            bdGST = new BigDecimal(gst);
                        } catch(Exception e) {
                            bdGST = BigDecimal.ZERO;
                        }

                        BigDecimal bdCommission;
                        try {
                            bdCommission = new BigDecimal(commission);
                        } catch(Exception e) {
                            bdCommission = BigDecimal.ZERO;
                        }

                        // Showing the breakdown is what reveals the transfer button. resetForm is
                        // the only other place that changes these three views.
                        viewChargesButton.setVisibility(View.GONE);
                        chargesLayout.setVisibility(View.VISIBLE);
                        transferButton.setVisibility(View.VISIBLE);

                        // Values are shown with two decimals using HALF_UP, so "12.345" shows as
                        // 12.35 and "10" as 10.00. toPlainString shows a value such as 1E+3 as
                        // 1000.00 instead of in exponent form.
                        amountLabel.setText(bdAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        customerFeeLabel.setText(bdCustomerFee.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        chargesLabel.setText(bdCharges.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        gstLabel.setText(bdGST.setScale(2, RoundingMode.HALF_UP).toPlainString());
                        commissionLabel.setText(bdCommission.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    } else if(status.equals(ResultCodes.chargesFailed.toString())) {
                        // On failure, message is a plain string, unlike the object sent on
                        // success, and it is appended to the local failure text.
                        String message = jsonObject.getString("message");

                        String failedMsg = getResources().getString(R.string.failed_to_calculate_charges);
                        AppUtils.showToast(GPMoneyTransfer.this, failedMsg + " " + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the receipt from a transfer response object and replaces this screen with it. It is
     * reached both from a direct success and from the OTP screen's result, so both must carry the
     * same field names. If any field is missing, getString throws, the error is printed and this
     * screen stays open.
     */
    public final void openReceipt(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String beneficiaryCode = jsonObject.getString("beneficiary_id");
            String beneficiaryName = jsonObject.getString("beneficiary_name");
            String accountNumber = jsonObject.getString("beneficiary_account_no");
            String bankName = jsonObject.getString("beneficiary_bank_name");
            String ifscCode = jsonObject.getString("beneficiary_ifsc_code");
            String transferType = jsonObject.getString("transfer_type");
            String amount = jsonObject.getString("amount");
            String bankTransID = jsonObject.getString("bank_trans_id");
            String clientTransID = jsonObject.getString("client_trans_id");
            String message = jsonObject.getString("message");
            String datetime = jsonObject.getString("datetime");
            String customerFee = jsonObject.getString("customer_fee");

            // Starts as the current time, so if datetime does not match the pattern the receipt
            // shows the current time instead of failing.
            Date date = new Date();
            try {
                SimpleDateFormat old = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                date = old.parse(datetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // hh together with aa gives a 12-hour clock with an AM/PM marker.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
            String dateString = formatter.format(date);

            Intent intent = new Intent(this, DMTReceipt.class);
            intent.putExtra("BeneficiaryCode", beneficiaryCode);
            intent.putExtra("BeneficiaryName", beneficiaryName);
            intent.putExtra("AccountNumber", accountNumber);
            intent.putExtra("Bank", bankName);
            intent.putExtra("IFSCode", ifscCode);
            intent.putExtra("Mode", transferType);
            intent.putExtra("Amount", amount);
            intent.putExtra("ReferenceNumber", bankTransID);
            intent.putExtra("RequestID", clientTransID);
            intent.putExtra("Message", message);
            // The whole amount is reported as successful and FailedAmount is fixed at 0, because
            // this path is reached only after a success.
            intent.putExtra("SuccessAmount", amount);
            intent.putExtra("FailedAmount", "0");
            intent.putExtra("CCF", customerFee);
            intent.putExtra("TransactionDate", dateString);
            intent.putExtra("Status", getResources().getString(R.string.success));
            startActivity(intent);
            // Without finish, Back from the receipt would return to the filled-in form of a
            // transfer that has already completed.
            finish();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // Hides the charge breakdown so charges have to be viewed again before transferring
    public static void resetForm(GPMoneyTransfer activity) {
        // Called from the mode picker and after every amount edit. It touches views bound in
        // onCreate, so the activity passed in must already be created.
        activity.viewChargesButton.setVisibility(View.VISIBLE);
        activity.chargesLayout.setVisibility(View.GONE);
        activity.transferButton.setVisibility(View.GONE);

        activity.amountLabel.setText("");
        activity.customerFeeLabel.setText("");
        activity.chargesLabel.setText("");
        activity.gstLabel.setText("");
        activity.commissionLabel.setText("");
    }

    /**
     * Results arrive here from two screens: 9874 from the PIN screen and 100 from the OTP screen.
     * A cancelled result or missing data is ignored and leaves the form as it was.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // PIN entry finished; submit the transfer when the PIN was accepted
            Boolean isCorrect = FormFields.booleanExtra(data, "Status", false);
            if (isCorrect) {
                state = STATE_TRANSFER;

                HashMap<String, String> params = new HashMap<>();
                // The amount is taken from the input as typed. Any edit to it calls resetForm, so
                // the transfer button is visible only once charges have been fetched for this
                // amount.
                FormFields.putEncryptedText(amountInput, params, "amount");
                FormFields.putEncryptedText(modeView, params, "operator_id");
                params.put("mobile_number", AppUtils.encrypt(mobileNumber));
                FormFields.putEncryptedText(beneficiaryCodeInput, params, "beneficiary_id");
                params.put("beneficiary_bank_code", AppUtils.encrypt(beneficiary.getBeneficiary_bank_code()));
                FormFields.putEncryptedText(accountNumberInput, params, "beneficiary_account_no");
                FormFields.putEncryptedText(bankNameInput, params, "beneficiary_bank_name");
                FormFields.putEncryptedText(ifscCodeInput, params, "beneficiary_ifsc_code");
                params.put("beneficiary_name", AppUtils.encrypt(beneficiaryNameInput.getText().toString().trim()));

                ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.GP_MONEY_TRANSFER, params, this, true);
                task.send();
            }
        } else if(requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // OTP verification finished; show the receipt
            String response = data.getStringExtra("Response");
            // The OTP screen returns its final response under "Response", and that response must
            // hold the same fields as a direct success reply.
            openReceipt(response);
        }
    }

    /**
     * Binds the views. Only when both the Beneficiary and MobileNumber extras are present does it
     * fill in the beneficiary fields and request the mode list; without them the form stays empty
     * and no modes load.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        beneficiaryCodeInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryCode);
        beneficiaryNameInput = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        accountNumberInput = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        ifscCodeInput = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        transferButton = (Button) findViewById(R.id.btnTransfer);
        amountInput = (TextInputEditText) findViewById(R.id.txtAmount);
        modeInput = (AutoCompleteTextView) findViewById(R.id.txtMode);
        viewChargesButton = (Button) findViewById(R.id.btnViewCharges);
        chargesLayout = (RoundRectView) findViewById(R.id.chargesLayout);
        amountLabel = (TextView) findViewById(R.id.tvAmount);
        commissionLabel = (TextView) findViewById(R.id.tvCommission);
        customerFeeLabel = (TextView) findViewById(R.id.tvCustomerFee);
        chargesLabel = (TextView) findViewById(R.id.tvCharges);
        gstLabel = (TextView) findViewById(R.id.tvGST);
        bankNameInput = (TextInputEditText) findViewById(R.id.txtBank);
        modeView = (TextView) findViewById(R.id.tvMode);

        Intent intent = getIntent();

        if(intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            beneficiary = (GPBeneficiary) intent.getSerializableExtra("Beneficiary");
            beneficiaryCodeInput.setText(beneficiary.getBeneficiary_id());
            beneficiaryNameInput.setText(beneficiary.getBeneficiary_name());
            accountNumberInput.setText(beneficiary.getBeneficiary_account_no());
            ifscCodeInput.setText(beneficiary.getBeneficiary_ifsc_code());
            bankNameInput.setText(beneficiary.getBeneficiary_bank_name());
            mobileNumber = intent.getStringExtra("MobileNumber");

            // Set before the request so that its reply is parsed as the mode list.
            state = STATE_LOAD_MODES;

            HashMap<String, String> params = new HashMap<>();

            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.GP_TRANSFER_MODES, params, this, true);
            task.send();
        }

        // A tap opens the whole mode list without any typing.
        modeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modeInput.showDropDown();
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit, even retyping the same digits, hides the breakdown and the transfer
                // button, because the shown charges belong to the earlier amount.
                resetForm(GPMoneyTransfer.this);
            }
        });

        ViewUtils.applyButtonStyle(transferButton, viewChargesButton);
    }

    /**
     * The Up arrow behaves like Back.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
