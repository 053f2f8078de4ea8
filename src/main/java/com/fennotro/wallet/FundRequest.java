/*
 * Screen for filing a fund request: the user picks a source bank, a destination bank, a payment
 * date and a mode, then enters a reference number, an amount and a remark, and the fields are
 * posted to the server in encrypted form. On creation it runs a chain of requests that all report
 * to one ApiRequestTask callback: destination banks first, then the minimum-amount lock, then
 * source banks. Each next request is sent from onResult only once the previous result arrives. The
 * shared requestStep field tells onResult which response it is handling, so it must be set before
 * every send. Hidden label views hold the chosen values and the numeric payment-mode code, which
 * validation and submission read back.
 */
package com.fennotro.wallet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.TextFormat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Option;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.other_services.AddBank;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.wallet.menu.FundRequestDateListener;
import app.wallet.menu.FundRequestFirstItemListener;
import app.wallet.menu.FundRequestSecondItemListener;

/**
 * Acts as its own ResponseListener, so every ApiRequestTask created here reports back to onResult.
 */
public class FundRequest extends AppCompatActivity implements ResponseListener {

    /**
     * Source banks parsed from the last GET_FROM_BANKS response. The list starts empty so
     * validation works before loading, and each reload replaces it rather than appending to it.
     */
    public ArrayList<Option> fromBanks = new ArrayList<>();
    /**
     * Display names in the order the payment-mode dropdown shows them. onItemClick maps each name
     * to its numeric code by comparing text, not by position.
     */
    public ArrayList<String> paymentModeNames;

    /**
     * These TextViews act as hidden holders: fromBankLabel, toBankLabel and paymentModeLabel carry
     * the values sent as from_bank, to_bank and payment_mode. Validation treats "0" in any of them
     * as nothing chosen.
     */
    public TextView fromBankLabel, toBankLabel, paymentModeLabel;
    public AutoCompleteTextView fromBankInput, toBankInput, paymentModeInput;
    public TextInputLayout amountLayout, transactionNumberLayout;
    public TextInputEditText paymentDateInput, transactionNumberInput, amountInput, remarkInput;
    public Button sendRequestButton;

    /**
     * Step codes stored in requestStep. They are boxed Integers, so onResult compares them with
     * compareTo, because == on Integer objects compares references.
     */
    public final Integer REQUEST_INIT = 1, REQUEST_BANKS = 8, REQUEST_LOCK = 7, REQUEST_SUBMIT = 2, REQUEST_LIMITS = 3;
    /**
     * Starts at 0, which matches no branch in onResult.
     */
    public Integer requestStep = 0;

    /**
     * Limits are kept as strings. minAmount is filled from the fund-lock response and used both
     * for the helper text and for the lower-bound check; an empty or unparsable value counts as 0
     * when validating.
     */
    public String minAmount = "", maxAmount = "";

    /**
     * Set from the isDMT extra; when true, the submission adds fund_request_type.
     */
    public Boolean isDmt = false;
    
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request);

        getSupportActionBar().setTitle(R.string.fund_request);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromBankLabel = findViewById(R.id.tvFromBankID);
        fromBankInput = findViewById(R.id.txtFromBank);
        paymentDateInput = findViewById(R.id.txtPaymentDate);
        transactionNumberInput = findViewById(R.id.txtTransactionNumber);
        amountInput = findViewById(R.id.txtAmount);
        remarkInput = findViewById(R.id.txtRemark);

        amountLayout = findViewById(R.id.ipAmount);
        sendRequestButton = findViewById(R.id.btnSendRequest);
        transactionNumberLayout = findViewById(R.id.ipTransactionNumber);
        toBankLabel = findViewById(R.id.tvToBankID);
        toBankInput = findViewById(R.id.txtToBank);
        paymentModeLabel = findViewById(R.id.tvPaymentMode);
        paymentModeInput = findViewById(R.id.txtPaymentMode);

        // Clicking each dropdown field opens its full list at once, without waiting for typed
        // characters to reach the filter threshold.
        fromBankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromBankInput.showDropDown();
            }
        });

        toBankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toBankInput.showDropDown();
            }
        });

        paymentModeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentModeInput.showDropDown();
            }
        });

        paymentDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Defaults to today. If a date was already picked, the dialog reopens on that date
                // by parsing the field text with the dd/MM/yyyy pattern.
                final Calendar calendar = Calendar.getInstance();
                if(!FormFields.trimmedTextEquals(paymentDateInput, "")) {
                    Date date = null;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(paymentDateInput.getText().toString().trim());
                    } catch (ParseException exception) {
                        // The fallback date comes from TextFormat.reportParseFailure and is passed
                        // straight to setTime.
                        date = TextFormat.reportParseFailure(exception);
                    }
                    calendar.setTime(date);
                }

                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH);
                final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // The chosen date is delivered to FundRequestDateListener, which is given this
                // activity. The Calendar month is zero-based, which matches what DatePickerDialog
                // expects.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        FundRequest.this,new FundRequestDateListener(FundRequest.this), year, month, dayOfMonth);
                ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        // This order sets only the dropdown order; the codes sent to the server come from the
        // branch chain in onItemClick.
        paymentModeNames = new ArrayList<>();
        paymentModeNames.add(getResources().getString(R.string.cash));
        paymentModeNames.add(getResources().getString(R.string.cheque));
        paymentModeNames.add(getResources().getString(R.string.neft));
        paymentModeNames.add(getResources().getString(R.string.rtgs));
        paymentModeNames.add(getResources().getString(R.string.imps));
        paymentModeNames.add(getResources().getString(R.string.upi));
        paymentModeNames.add(getResources().getString(R.string.third_party_app));
        paymentModeNames.add(getResources().getString(R.string.upi_app_payment));
        paymentModeNames.add(getResources().getString(R.string.collect_pay_request));
        paymentModeNames.add(getResources().getString(R.string.upi_payment));
        paymentModeNames.add(getResources().getString(R.string.qr));

        ArrayAdapter<String> paymentModeNameAdapter = new ArrayAdapter<>(FundRequest.this, R.layout.list_item, R.id.txt, paymentModeNames);
        paymentModeInput.setAdapter(paymentModeNameAdapter);
        paymentModeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Takes the item at the clicked position of the adapter, which may be a filtered
                // subset. Matching by text keeps the code correct whatever the user typed.
                String paymentMode = (String) paymentModeInput.getAdapter().getItem(i);
                // Cash needs no reference from the user: a value of CASH plus the current epoch
                // milliseconds is generated and the field is locked. This lets the empty-reference
                // check on submit pass, and the code is 1.
                if (paymentMode.equals(getResources().getString(R.string.cash))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumberInput.setText("CASH" + System.currentTimeMillis());
                    transactionNumberInput.setEnabled(false);
                    paymentModeLabel.setText(String.valueOf(1));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else if (paymentMode.equals(getResources().getString(R.string.cheque))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.cheque_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeLabel.setText(String.valueOf(2));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (paymentMode.equals(getResources().getString(R.string.neft))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.bank_utr_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeLabel.setText(String.valueOf(3));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else if (paymentMode.equals(getResources().getString(R.string.rtgs))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.bank_utr_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeLabel.setText(String.valueOf(4));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else if (paymentMode.equals(getResources().getString(R.string.imps))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.imps_reference_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeLabel.setText(String.valueOf(5));
                    // IMPS and UPI (codes 5 and 6) cap input at 12 characters, and
                    // onSendRequestClick also rejects any other length. For example, 11 digits
                    // fail with the 12-digit message.
                    transactionNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (paymentMode.equals(getResources().getString(R.string.upi))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeLabel.setText(String.valueOf(6));
                    transactionNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (paymentMode.equals(getResources().getString(R.string.third_party_app))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.payment_reference_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeLabel.setText(String.valueOf(7));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (paymentMode.equals(getResources().getString(R.string.upi_app_payment))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeLabel.setText(String.valueOf(8));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (paymentMode.equals(getResources().getString(R.string.collect_pay_request))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeLabel.setText(String.valueOf(9));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (paymentMode.equals(getResources().getString(R.string.upi_payment))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeLabel.setText(String.valueOf(10));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (paymentMode.equals(getResources().getString(R.string.qr))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.upi_transaction_id));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeLabel.setText(String.valueOf(11));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                    transactionNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    return;
                } else if (paymentMode.equals(getResources().getString(R.string.payment_gateway))) {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeLabel.setText(String.valueOf(12));
                    transactionNumberInput.setFilters(new InputFilter[]{});
                } else {
                    transactionNumberLayout.setHint(getResources().getString(R.string.transaction_number));
                    transactionNumberInput.setEnabled(true);
                    transactionNumberInput.setText("");
                    paymentModeLabel.setText("0");
                    paymentModeInput.setText("");
                    transactionNumberInput.setFilters(new InputFilter[]{});
                }
                // Reached only by cash, NEFT, RTGS, payment gateway and the fallback branch.
                transactionNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            isDmt = intent.getBooleanExtra("isDMT", false);
        }
        // An Amount extra pre-fills the amount, hides the helper text and disables editing, so the
        // user submits exactly that value.
        if (intent.hasExtra("Amount")) {
            String amount = intent.getStringExtra("Amount");
            amountInput.setText(amount);
            amountLayout.setHelperTextEnabled(false);
            amountInput.setEnabled(false);
        }
        // Starts the chain: step INIT marks the pending GET_TO_BANKS response, and its handler
        // sends the next request.
        requestStep = REQUEST_INIT;
        ApiRequestTask requestTask = new ApiRequestTask(FundRequest.this, FundRequest.this, ApiUrls.GET_TO_BANKS, new HashMap<>(), FundRequest.this, true);
        requestTask.send();

        ViewUtils.bindButton(sendRequestButton, paymentDateInput);
    }

    /**
     * Fetches source banks. It is called at the end of the lock and limits handlers, and again
     * when AddBank returns RESULT_OK.
     */
    public final void loadBanks() {
        requestStep = REQUEST_BANKS;
        ApiRequestTask requestTask = new ApiRequestTask(FundRequest.this, FundRequest.this, ApiUrls.GET_FROM_BANKS, new HashMap<>(), FundRequest.this, true);
        requestTask.send();
    }

    public void onSendRequestClick(View view) {
        final String amountStr = FormFields.trimmedText(amountInput);
        // The mode code is read from the hidden label, not from the visible dropdown text.
        final String paymentModeType = FormFields.trimmedText(paymentModeLabel);

        double amount, lowerLimit;

        try {
            // An empty or unparsable amount becomes 0; for example, "abc" yields 0 and fails the
            // amount <= 0 check below.
            amount = Double.parseDouble(amountStr);
        } catch (Exception e) {
            amount = 0;
        }

        try {
            // An empty minAmount, as before the lock response arrives, gives a lower bound of 0.
            lowerLimit = Double.parseDouble(minAmount);
        } catch (Exception e) {
            lowerLimit = 0;
        }

        try {
            Double.parseDouble(maxAmount);
        } catch (Exception e) {
            // the maximum amount is only parsed, not enforced here
        }

        // Checks run in this order and stop at the first failure, so the user sees one message at
        // a time. Dropdown and date problems show as toasts; text-field problems show as inline
        // errors with focus moved to the field.
        Boolean isValid = false;
        if (FormFields.trimmedTextEquals(fromBankLabel, "0")) {
            isValid = false;
            AppUtils.showToast(FundRequest.this, getResources().getString(R.string.please_enter_from_bank));
        } else if (!Option.hasOption(FormFields.trimmedText(fromBankLabel), FormFields.trimmedText(fromBankInput), fromBanks)) {
            isValid = false;
            AppUtils.showToast(FundRequest.this, getResources().getString(R.string.please_enter_valid_from_bank));
        } else if (FormFields.trimmedTextEquals(toBankLabel, "0")) {
            isValid = false;
            AppUtils.showToast(FundRequest.this, getResources().getString(R.string.please_select_to_bank));
        } else if (FormFields.trimmedTextEquals(paymentDateInput, "")) {
            isValid = false;
            AppUtils.showToast(FundRequest.this, getResources().getString(R.string.please_enter_payment_date));
        } else if (FormFields.trimmedTextEquals(paymentModeLabel, "0")) {
            isValid = false;
            AppUtils.showToast(FundRequest.this, getResources().getString(R.string.please_select_payment_mode));
        } else if (FormFields.trimmedTextEquals(transactionNumberInput, "")) {
            isValid = false;
            transactionNumberInput.requestFocus();
            // The missing-reference message follows the mode code, mirroring the hints set in
            // onItemClick; codes 1 and 12 and unknown codes share the generic message.
            if (paymentModeType.equals(String.valueOf(2))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_cheque_number));
            } else if (paymentModeType.equals(String.valueOf(3)) || paymentModeType.equals(String.valueOf(4))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_bank_utr_number));
            } else if (paymentModeType.equals(String.valueOf(5))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_imps_reference_number));
            } else if (paymentModeType.equals(String.valueOf(6)) || paymentModeType.equals(String.valueOf(8))
                    || paymentModeType.equals(String.valueOf(9)) || paymentModeType.equals(String.valueOf(10))
                    || paymentModeType.equals(String.valueOf(11))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_upi_transaction_id));
            } else if (paymentModeType.equals(String.valueOf(7))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_payment_reference_number));
            } else if (paymentModeType.equals(String.valueOf(12))) {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_transaction_number));
            } else {
                transactionNumberInput.setError(getResources().getString(R.string.please_enter_transaction_number));
            }
        } else if (paymentModeType.equals(String.valueOf(5)) && FormFields.trimmedLength(transactionNumberInput) != 12) {
            isValid = false;
            transactionNumberInput.setError(getResources().getString(R.string.please_enter_valid_12_digit_imps_reference_number));
            transactionNumberInput.requestFocus();
        } else if (paymentModeType.equals(String.valueOf(6)) && FormFields.trimmedLength(transactionNumberInput) != 12) {
            isValid = false;
            transactionNumberInput.setError(getResources().getString(R.string.please_enter_valid_12_digit_upi_transaction_id));
            transactionNumberInput.requestFocus();
        } else if (amount <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount < lowerLimit) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        } else if (FormFields.trimmedTextEquals(remarkInput, "")) {
            isValid = false;
            remarkInput.setError(getResources().getString(R.string.please_enter_remark));
            remarkInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            final HashMap<String, String> params = new HashMap<>();
            // Every value goes into params encrypted, through FormFields.putEncryptedText or
            // AppUtils.encrypt.
            FormFields.putEncryptedText(fromBankLabel, params, "from_bank");
            FormFields.putEncryptedText(toBankLabel, params, "to_bank");
            FormFields.putEncryptedText(amountInput, params, "amount");
            FormFields.putEncryptedText(paymentModeLabel, params, "payment_mode");
            FormFields.putEncryptedText(transactionNumberInput, params, "utr_number");

            String payDate = "";
            try {
                // Converts the dd/MM/yyyy field text to yyyy-MM-dd for the server. If parsing
                // fails, payDate keeps its initial value and that value is what gets encrypted.
                payDate = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd/MM/yyyy").parse(paymentDateInput.getText().toString().trim()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            params.put("payment_date", AppUtils.encrypt(payDate));

            FormFields.putEncryptedText(remarkInput, params, "remark");

            // Only DMT requests carry fund_request_type, with the fixed value 2.
            if (isDmt) {
                params.put("fund_request_type", AppUtils.encrypt("2"));
            }
            // Set before send so that onResult routes the reply to the submit branch.
            requestStep = REQUEST_SUBMIT;
            final ApiRequestTask submitRequestTask = new ApiRequestTask(FundRequest.this, FundRequest.this, ApiUrls.SEND_FUND_REQUEST, params, FundRequest.this, true);
            submitRequestTask.send();
        }
    }

    @Override
    public final void onResult(final String result, boolean isError) {
        // Error results are ignored, so a failed request ends the chain and no later step is sent.
        if (!isError) {
            // Replies are routed by requestStep alone, so only one request may be outstanding at a
            // time.
            if (requestStep.compareTo(REQUEST_BANKS) == 0) {
                // A fresh list on each load, so a reload after AddBank replaces old entries. If
                // one JSON object lacks bank_id or name, the catch stops the loop and keeps the
                // entries parsed before it.
                fromBanks = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        final String id = jsonObject.getString("bank_id");
                        final String name = jsonObject.getString("name");
                        Option option = new Option(id, name);
                        fromBanks.add(option);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<Option> fromBankAdapter = new ArrayAdapter<>(FundRequest.this, R.layout.list_item, R.id.txt, fromBanks);
                fromBankInput.setAdapter(fromBankAdapter);
                // Typed filtering starts at three characters; clicking still opens the full list.
                fromBankInput.setThreshold(3);
                fromBankInput.setOnItemClickListener(new FundRequestFirstItemListener(FundRequest.this));
                // With no source banks, AddBank is opened with request code 1, and
                // onActivityResult reloads banks when it returns RESULT_OK. A body that fails to
                // parse as an array also leaves the list empty and takes this path.
                if (fromBanks.size() == 0) {
                    Intent intent = new Intent(FundRequest.this, AddBank.class);
                    intent.putExtra("isFundRequest", true);
                    startActivityForResult(intent, 1);
                }
            } else if (requestStep.compareTo(REQUEST_INIT) == 0) {
                // Destination banks use the key id rather than bank_id. This list is held only by
                // the adapter, not by a field.
                ArrayList<Option> bankNames = new ArrayList<>();

                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        final String id = jsonObject.getString("id");
                        final String name = jsonObject.getString("name");
                        Option option = new Option(id, name);
                        bankNames.add(option);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayAdapter<Option> toBankAdapter = new ArrayAdapter<>(FundRequest.this, R.layout.list_item, R.id.txt, bankNames);
                toBankInput.setAdapter(toBankAdapter);
                toBankInput.setOnItemClickListener(new FundRequestSecondItemListener(FundRequest.this));
                // Next step: fund lock limits, answered in the REQUEST_LOCK branch.
                requestStep = REQUEST_LOCK;
                HashMap<String, String> params = new HashMap<>();
                final ApiRequestTask fundLockRequest = new ApiRequestTask(FundRequest.this, FundRequest.this, ApiUrls.GET_FUND_LOCK_LIMITS, params, FundRequest.this, true);
                fundLockRequest.send();
            } else if (requestStep.compareTo(REQUEST_LOCK) == 0) {
                // Reads fund_request_lock as a BigDecimal; a missing or non-numeric value gives 0,
                // while a body that is not a JSON object leaves minAmount unchanged.
                // stripTrailingZeros followed by toPlainString turns 500.00 into 500 (not 5E+2)
                // and 1500.50 into 1500.5.
                BigDecimal loc = BigDecimal.ZERO;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    try {
                        loc = new BigDecimal(jsonObject.getString("fund_request_lock"));
                    } catch (Exception e) {
                        loc = BigDecimal.ZERO;
                    }
                    minAmount = loc.stripTrailingZeros().toPlainString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                amountLayout.setHelperText(getResources().getString(R.string.inst_1, minAmount));
                // Source banks are requested last, after the minimum is known.
                loadBanks();
            } else if (requestStep.compareTo(REQUEST_SUBMIT) == 0) {
                // The body is compared with the ResultCodes string values; any other reply shows
                // nothing and the screen stays open for another try.
                if (result.equals(ResultCodes.SUCCESS.toString())) {
                    AppUtils.showToast(FundRequest.this, getResources().getString(R.string.fund_request_sent_successfully));
                    finish();
                } else if (result.equals(ResultCodes.FAILED.toString())) {
                    AppUtils.showToast(FundRequest.this, getResources().getString(R.string.unable_to_send_fund_request));
                } else if (result.equals(ResultCodes.ALREADY_EXISTS.toString())) {
                    // The duplicate message names the current reference field through its hint,
                    // for example the cheque-number hint for cheque payments.
                    AppUtils.showToast(FundRequest.this, String.format(getResources().getString(R.string.fund_request_already_exists), transactionNumberLayout.getHint().toString().trim()));
                }
            } else if (requestStep.compareTo(REQUEST_LIMITS) == 0) {
                // Takes limits only from the first entry whose payment_mode is 6, then stops. If
                // no entry matches, minAmount and maxAmount keep their earlier values.
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        final String paymentMode = jsonObject.getString("payment_mode");
                        final String lowerLimit = jsonObject.getString("min_amount");
                        final String upperLimit = jsonObject.getString("max_amount");

                        if (paymentMode.equals(String.valueOf(6))) {
                            minAmount = lowerLimit;
                            maxAmount = upperLimit;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Shows both limits on separate lines, then requests source banks just as the lock
                // branch does.
                amountLayout.setHelperText(getResources().getString(R.string.inst_1, minAmount) + "\n" + getResources().getString(R.string.inst_6, maxAmount));
                loadBanks();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the AddBank launch in the REQUEST_BANKS branch; if AddBank is
        // cancelled, nothing reloads and the empty source list stays in place.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loadBanks();
        }
    }
}
