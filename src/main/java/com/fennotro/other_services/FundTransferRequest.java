/*
 * A screen for adding funds to, or deducting funds from, a member's account, built from member
 * data passed in the launching Intent. onCreate fills the views and, when a commission applies,
 * attaches an amount watcher that recomputes a percentage commission while add funding is
 * selected. The funding selector's click listener shows or hides the advance checkbox and
 * commission card. onSubmitClick validates the input, encrypts each parameter and sends them with
 * ApiRequestTask. The reply comes back through onResult, which returns it to the calling screen
 * and closes this one.
 */
package com.fennotro.other_services;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import com.fennotro.data.TextFormat;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.OptionCodes;
import com.fennotro.data.EmptyMarker;
import com.fennotro.data.WordLimitWatcher;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ResponseListener;
import com.fennotro.reports.MemberReport;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

public class FundTransferRequest extends AppCompatActivity implements ResponseListener, EmptyMarker {

    public TextView memberIdText, memberNameText, balanceText, balanceLabel, businessNameText, commissionText, percentText;
    public TextInputEditText amountInput, messageInput;
    public AutoCompleteTextView fundingSelector;
    public ArrayList<String> fundingOptions;
    public Button submitButton;
    public CheckBox creditCheckBox;
    public CardView commissionCard;
    /**
     * Raw balance and member id strings from the Intent; the balance is parsed again at submit
     * time for the deduct check, and the id is sent as downline_id.
     */
    public String balanceAmount, memberId;
    public Boolean creditAllowed = Boolean.FALSE, debitAllowed = Boolean.FALSE, dmtWallet = Boolean.FALSE;
    public LinearLayout recentTransactionLayout;
    public TextView recentTransactionsText;
    /**
     * These start as empty strings so the equals checks below still run when the Intent lacks the
     * member extras and they are never assigned.
     */
    public String commissionType = "", commission = "", commissionIsPercent = "";

    /**
     * Chooses which screen class the result Intent names in onResult; it stays false unless the
     * isMemberReport extra is present.
     */
    public Boolean fromMemberReport = Boolean.FALSE;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer_request);
        getSupportActionBar().setTitle(R.string.add_debit_fund);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        memberIdText = findViewById(R.id.tvMemberID);
        memberNameText = findViewById(R.id.tvMemberName);
        balanceLabel = findViewById(R.id.tvBalance);
        balanceText = findViewById(R.id.txtBalance);
        amountInput = findViewById(R.id.txtAmount);
        messageInput = findViewById(R.id.txtOptionalMessage);
        creditCheckBox = findViewById(R.id.cbIsCredit);
        submitButton = findViewById(R.id.btnSubmit);
        fundingSelector = findViewById(R.id.txtSelectFunding);
        businessNameText = findViewById(R.id.tvBusinessName);
        commissionCard = findViewById(R.id.cvCommission);
        percentText = findViewById(R.id.tvPercent);
        commissionText = findViewById(R.id.tvCommission);
        recentTransactionLayout = findViewById(R.id.recent_transaction_layout);
        recentTransactionsText = findViewById(R.id.tvRecentTransactions);

        messageInput.addTextChangedListener(new WordLimitWatcher(messageInput));

        balanceLabel.setText(getResources().getString(R.string.balance) + ":");

        Intent intent = getIntent();
        // Member data is loaded only when all twelve extras are present; otherwise the views stay
        // empty, no adapter is set on the selector and the commission fields keep their empty
        // defaults.
        if(intent.hasExtra("ID") && intent.hasExtra("FirstName") && intent.hasExtra("LastName")
                && intent.hasExtra("Balance") && intent.hasExtra("DisplayID")
                && intent.hasExtra("is_credit") && intent.hasExtra("is_debit")
                && intent.hasExtra("is_dmt_wallet") && intent.hasExtra("BusinessName")
                && intent.hasExtra("commission_type") && intent.hasExtra("commission")
                && intent.hasExtra("is_percent")){

            memberIdText.setText(intent.getStringExtra("DisplayID"));
            memberNameText.setText(intent.getStringExtra("FirstName") + " " + intent.getStringExtra("LastName"));
            balanceText.setText("₹ " + intent.getStringExtra("Balance"));

            balanceAmount = intent.getStringExtra("Balance");
            memberId = intent.getStringExtra("ID");
            creditAllowed = intent.getBooleanExtra("is_credit", false);
            debitAllowed = intent.getBooleanExtra("is_debit", false);
            dmtWallet = intent.getBooleanExtra("is_dmt_wallet", false);
            businessNameText.setText(intent.getStringExtra("BusinessName"));
            commissionType = intent.getStringExtra("commission_type");
            commission = intent.getStringExtra("commission");
            commissionIsPercent = intent.getStringExtra("is_percent");

            businessNameText.setVisibility(View.GONE);

            // Options are added in a fixed order, add before deduct, and a member with neither
            // flag gets an empty list.
            fundingOptions = new ArrayList<>();
            if(creditAllowed){
                fundingOptions.add(getResources().getString(R.string.add_funding));
            }
            if(debitAllowed){
                fundingOptions.add(getResources().getString(R.string.deduct_funding));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(FundTransferRequest.this, R.layout.list_item, R.id.txt, fundingOptions);
            fundingSelector.setAdapter(adapter);

            // A commission type of "" or "1" hides the commission card and turns off every
            // commission step in this class.
            if(commissionType.equals("") || commissionType.equals("1")){
                commissionCard.setVisibility(View.GONE);
            }else{
                commissionCard.setVisibility(View.VISIBLE);
                // For a percentage commission the rate goes in the label with trailing zeros
                // stripped: "2.50" shows as "(2.5%)", and a value that does not parse shows
                // "(0%)". Otherwise the flat commission text is shown as it is.
                if(commissionIsPercent.equals(OptionCodes.FIRST_CODE.toString())){
                    BigDecimal a;
                    try{
                        a = new BigDecimal(commission);
                    }catch (Exception e){
                        a = BigDecimal.ZERO;
                    }
                    percentText.setText("(" + a.stripTrailingZeros().toPlainString() + "%)");
                }else{
                    commissionText.setText(commission);
                }

                // The commission is recalculated only on amount edits and only for add funding.
                // Choosing add funding after typing re-runs this watcher to refresh it.
                amountInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String option = FormFields.trimmedText(fundingSelector);
                        // The same commission-type rule as the outer check; the amount is
                        // recomputed only for a percentage rate while add funding is selected, so
                        // with deduct funding the text keeps its last value behind the hidden
                        // card.
                        if(!commissionType.equals("") && !commissionType.equals("1")) {
                            if (commissionIsPercent.equals(OptionCodes.FIRST_CODE.toString())) {
                                if(option.equals(getResources().getString(R.string.add_funding))){
                                    BigDecimal amount, commissionPercent, commissionAmount;
                                    try{
                                        // An empty or non-numeric amount becomes zero, so the
                                        // commission shows as zero instead of throwing while the
                                        // user types.
                                        amount = new BigDecimal(amountInput.getText().toString().trim());
                                    }catch (Exception e){
                                        amount = BigDecimal.ZERO;
                                    }
                                    try{
                                        commissionPercent = new BigDecimal(commission);
                                    }catch (Exception e){
                                        commissionPercent = BigDecimal.ZERO;
                                    }

                                    // Multiplying before dividing keeps full precision until the
                                    // single rounding to two places: 1.25% of 333 is 416.25 / 100
                                    // = 4.1625, rounded half up to 4.16.
                                    commissionAmount = commissionPercent.multiply(amount).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);

                                    TextFormat.showRoundedAmount(commissionAmount, 2, RoundingMode.HALF_UP, commissionText);
                                }
                            }
                        }
                    }
                });
            }

            if(intent.hasExtra("isMemberReport")){
                fromMemberReport = intent.getBooleanExtra("isMemberReport", false);
            }
        }

        fundingSelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedOption = fundingSelector.getAdapter().getItem(position).toString();
                if (selectedOption.equals(getResources().getString(R.string.add_funding))) {
                    creditCheckBox.setVisibility(View.VISIBLE);
                    if(!commissionType.equals("") && !commissionType.equals("1")){
                        commissionCard.setVisibility(View.VISIBLE);
                        // Re-run the amount watcher so the commission matches the current amount.
                        amountInput.setText(amountInput.getText());
                        // setText puts the caret back at the start, so it is moved to the end to
                        // let the user keep typing.
                        amountInput.setSelection(amountInput.length());
                    }else{
                        commissionCard.setVisibility(View.GONE);
                    }
                } else {
                    // Unchecking before hiding makes a deduction always send is_advance as "0",
                    // even if the box was ticked while add funding was selected.
                    creditCheckBox.setChecked(false);
                    creditCheckBox.setVisibility(View.GONE);
                    commissionCard.setVisibility(View.GONE);
                }
            }
        });

        // The recent-transactions views are hidden here every time the screen opens.
        recentTransactionsText.setVisibility(View.GONE);
        recentTransactionLayout.setVisibility(View.GONE);

        ViewUtils.setUpButton(submitButton);
    }

    /**
     * Takes a View argument, the signature of a click handler. Checks run in order and stop at the
     * first failure: no funding option chosen, then an amount that is not above zero, then for
     * deductions an amount above the balance. Example: with balance "100.50", deducting 200 shows
     * the balance toast, while 100.50 passes.
     */
    public void onSubmitClick(View view) {
        Double amount, balance;
        try {
            // An unparsable amount becomes 0.0 and so fails the amount check; an unparsable
            // balance becomes 0.0, so any positive deduction is then refused.
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        }catch (Exception e){
            amount = 0.0;
        }
        try{
            balance = Double.parseDouble(balanceAmount);
        }catch (Exception e){
            balance = 0.0;
        }
        Boolean isValid = Boolean.FALSE;
        String option = FormFields.trimmedText(fundingSelector);
        if(option.equals("")){
            AppUtils.showToast(FundTransferRequest.this, getResources().getString(R.string.please_select_funding));
        }else if(amount.compareTo(0.0) <= 0){
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        }else {
            if(option.equals(getResources().getString(R.string.deduct_funding))){
                if(amount.compareTo(balance) == 1){
                    AppUtils.showToast(FundTransferRequest.this, getResources().getString(R.string.amount_should_be_less_than_or_equal_to_balance));
                }else{
                    isValid = Boolean.TRUE;
                }
            } else {
                isValid = Boolean.TRUE;
            }
        }

        if(isValid){
            HashMap<String, String> params = new HashMap<>();
            FormFields.putEncryptedText(messageInput, params, "remark");
            params.put("is_advance", creditCheckBox.isChecked() ? AppUtils.encrypt("1") : AppUtils.encrypt("0"));

            String depositAmount;
            // Status "1" is sent for add funding and "0" for deduct funding.
            if(FormFields.trimmedText(fundingSelector).equals(getResources().getString(R.string.add_funding))) {
                params.put("status", AppUtils.encrypt("1"));

                // The amount sent includes the commission shown on screen
                if(!commissionType.equals("") && !commissionType.equals("1")){
                    BigDecimal a, b;
                    try{
                        a = new BigDecimal(amountInput.getText().toString().trim());
                    }catch (Exception e){
                        a = BigDecimal.ZERO;
                    }
                    try{
                        // The commission is read back from the displayed text, so the request uses
                        // the value on screen; text that does not parse adds zero. A flat
                        // commission of "10" on an amount of 500 sends "510".
                        b = new BigDecimal(commissionText.getText().toString().trim());
                    }catch (Exception e){
                        b = BigDecimal.ZERO;
                    }
                    // BigDecimal keeps the larger scale of the two, so 1000 plus 25.00 is sent as
                    // "1025.00".
                    depositAmount = a.add(b).toPlainString();
                }else{
                    // Without a commission the amount is sent as typed, after trimming.
                    depositAmount = FormFields.trimmedText(amountInput);
                }
            }else{
                params.put("status", AppUtils.encrypt("0"));
                depositAmount = FormFields.trimmedText(amountInput);
            }
            // Every value is passed through AppUtils.encrypt before it goes into the map,
            // including the member id and the current authToken used as transferer_id.
            params.put("amount", AppUtils.encrypt(depositAmount));
            params.put("downline_id", AppUtils.encrypt(memberId));
            params.put("transferer_id", AppUtils.encrypt(AppUtils.authToken));
            String services = ApiUrls.fundTransfer;
            // A member flagged with is_dmt_wallet is sent to the DMT transfer endpoint; everyone
            // else goes to the standard fund transfer endpoint.
            if(dmtWallet){
                services = ApiUrls.dmtFundTransfer;
            }
            // The activity itself is passed as the ResponseListener, so the server reply comes
            // back through onResult.
            new ApiRequestTask(FundTransferRequest.this, FundTransferRequest.this, services, params, FundTransferRequest.this, Boolean.TRUE).send();
        }
    }

    @Override
    public final void onResult(String result, boolean isUpdated) {
        // Only a result with isUpdated false closes the screen; otherwise the activity stays open.
        if (!isUpdated) {
            Intent intent;
            // The class named in the result Intent follows the caller recorded in
            // fromMemberReport, and the raw response travels under the "Response" extra with
            // RESULT_OK.
            if(fromMemberReport) {
                intent = new Intent(FundTransferRequest.this, MemberReport.class);
            }else{
                intent = new Intent(FundTransferRequest.this, FundTransfer.class);
            }
            intent.putExtra("Response", result);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation does the same thing as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
