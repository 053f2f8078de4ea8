/*
 * Shows one AEPS transaction passed as the Transaction extra, a string map built by the history
 * list, and can open a receipt for it. onCreate binds the views and hides the optional rows. It
 * then fills each field from the map and reveals an optional row only when its value is present,
 * not empty and not the text null. onReceiptClick copies the displayed texts into an intent for
 * AEPSReceipt, so the receipt carries the same formatted values the screen shows.
 */
package com.fennotro.money_transfer.aeps;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import com.fennotro.data.FormFields;
import com.fennotro.data.TextFormat;

import com.fennotro.bvmpe.R;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AEPSTransactionHistoryDetails extends AppCompatActivity {

    public TextView transactionDateView, rrnView, operatorView, commissionView, bankView, commissionLabelView, transactionIdView,
            amountView, descriptionView, statusView, accountNumberView, ifscCodeView, beneficiaryNameView, aadhaarNumberView, orderIdView;
    public LinearLayout bankLayout, ifscLayout, beneNameLayout, aadhaarLayout, orderIdLayout, accountNumberLayout;
    /**
     * Starts as an empty map, so onReceiptClick can test for account_balance even when no
     * Transaction extra arrived.
     */
    public HashMap<String, String> transactionData = new HashMap<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_transaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        transactionDateView = findViewById(R.id.tvTransactionDate);
        rrnView = findViewById(R.id.tvRRN);
        operatorView = findViewById(R.id.tvOperator);
        commissionView = findViewById(R.id.tvCommission);
        bankView = findViewById(R.id.tvBank);
        commissionLabelView = findViewById(R.id.tvCommissionLabel);
        transactionIdView = findViewById(R.id.tvTransactionID);
        amountView = findViewById(R.id.tvAmount);
        descriptionView = findViewById(R.id.tvDescription);
        statusView = findViewById(R.id.tvStatus);
        bankLayout = findViewById(R.id.bank_layout);
        accountNumberLayout = findViewById(R.id.account_number_layout);
        accountNumberView = findViewById(R.id.tvAccountNumber);
        ifscLayout = findViewById(R.id.ifsc_layout);
        ifscCodeView = findViewById(R.id.tvIFSCCode);
        beneNameLayout = findViewById(R.id.bene_name_layout);
        beneficiaryNameView = findViewById(R.id.tvBeneficiaryName);
        receiptButton = findViewById(R.id.btnReceipt);
        aadhaarLayout = findViewById(R.id.aadhaar_layout);
        aadhaarNumberView = findViewById(R.id.tvAadhaarNumber);
        orderIdLayout = findViewById(R.id.order_id_layout);
        orderIdView = findViewById(R.id.tvOrderID);


        // Optional rows start hidden, and each one is shown below only when its key holds a real
        // value.
        accountNumberLayout.setVisibility(View.GONE);
        ifscLayout.setVisibility(View.GONE);
        beneNameLayout.setVisibility(View.GONE);
        aadhaarLayout.setVisibility(View.GONE);
        orderIdLayout.setVisibility(View.GONE);

        Intent i = getIntent();
        if (i.hasExtra("Transaction")) {
            // The map arrives as a Serializable extra and is cast back to the HashMap that the
            // history screen put in.
            transactionData = (HashMap<String, String>) i.getSerializableExtra("Transaction");
            String rrn = transactionData.get("rrn");
            String txnID = transactionData.get("txn_id");
            String operatorID = transactionData.get("operator_id");
            String amount = transactionData.get("amount");
            String bankName = transactionData.get("bank_name");
            String newDate = transactionData.get("txn_date");
            String status = transactionData.get("status");
            String surcharge = transactionData.get("surcharge");
            String commission = transactionData.get("commission");
            String description = transactionData.get("description");
            String operator_name = transactionData.get("operator_name");

            // An unparseable txn_date leaves d at the current time. A valid one is shown in
            // 12-hour form with AM or PM.
            Date d = new Date();
            try {
                d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(newDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String date = TextFormat.formatDate("dd/MM/yyyy hh:mm:ss aa", d);

            transactionDateView.setText(date);
            rrnView.setText(rrn);
            transactionIdView.setText(txnID);
            operatorView.setText(operator_name);
            amountView.setText(amount);

            // History stores an empty string when bank_name is absent, and a JSON null read with
            // getString arrives as the text null, so either one hides the bank row.
            if (bankName.equals("") || bankName.equals("null")) {
                bankLayout.setVisibility(View.GONE);
            } else {
                bankView.setText(bankName);
            }

            amountView.setText(amount);
            descriptionView.setText(description);

            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            }

            BigDecimal bigDecimalSurcharge;
            try {
                bigDecimalSurcharge = new BigDecimal(surcharge);
            } catch (Exception e) {
                bigDecimalSurcharge = BigDecimal.ZERO;
            }

            // BigDecimal.compareTo returns 1 only when the value is greater, so only a positive
            // surcharge is shown under the surcharge label. A zero or negative surcharge, or a
            // non-numeric one treated as zero, shows the commission instead; for example, a
            // surcharge of 0.00 shows the commission.
            if(bigDecimalSurcharge.compareTo(BigDecimal.ZERO) == 1) {
                commissionLabelView.setText(R.string.surcharge);
                commissionView.setText(surcharge);
            } else {
                commissionLabelView.setText(R.string.commission);
                commissionView.setText(commission);
            }

            // Each optional field needs its key, a non-empty value and a value other than the text
            // null before its row appears.
            if (transactionData.containsKey("account_number")) {
                if (!transactionData.get("account_number").equals("") && !transactionData.get("account_number").equals("null")) {
                    accountNumberView.setText(transactionData.get("account_number"));
                    accountNumberLayout.setVisibility(View.VISIBLE);
                }
            }

            if (transactionData.containsKey("ifsc")) {
                if (!transactionData.get("ifsc").equals("") && !transactionData.get("ifsc").equals("null")) {
                    ifscCodeView.setText(transactionData.get("ifsc"));
                    ifscLayout.setVisibility(View.VISIBLE);
                }
            }

            if (transactionData.containsKey("bene_name")) {
                if (!transactionData.get("bene_name").equals("") && !transactionData.get("bene_name").equals("null")) {
                    beneficiaryNameView.setText(transactionData.get("bene_name"));
                    beneNameLayout.setVisibility(View.VISIBLE);
                }
            }

            if (transactionData.containsKey("aadhaar_number")) {
                if (!transactionData.get("aadhaar_number").equals("") && !transactionData.get("aadhaar_number").equals("null")) {
                    // Masked the same way as in the list row: 12345678 is shown as XXXX5678.
                    String maskedAadhaarNumber = transactionData.get("aadhaar_number").replaceAll("\\w(?=\\w{4})", "X");
                    aadhaarNumberView.setText(maskedAadhaarNumber);
                    aadhaarLayout.setVisibility(View.VISIBLE);
                }
            }

            if (transactionData.containsKey("order_id")) {
                if (!transactionData.get("order_id").equals("") && !transactionData.get("order_id").equals("null")) {
                    orderIdView.setText(transactionData.get("order_id"));
                    orderIdLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        ViewUtils.applyClickEffect(receiptButton);
    }

    /**
     * Bound in onCreate together with the other views, and given the click effect at the end of
     * onCreate.
     */
    public AppCompatButton receiptButton;

    /**
     * Reads the values from the views instead of the map, so the receipt gets the screen's
     * formatted texts, such as the masked Aadhaar number, the 12-hour date and the translated
     * status label.
     */
    public void onReceiptClick(View view) {
        Intent intent = new Intent(this, AEPSReceipt.class);

        FormFields.putTrimmedExtra(amountView, intent, "Amount");
        FormFields.putTrimmedExtra(transactionDateView, intent, "Date");
        FormFields.putTrimmedExtra(beneficiaryNameView, intent, "BeneficiaryName");
        FormFields.putTrimmedExtra(accountNumberView, intent, "AccountNumber");
        FormFields.putTrimmedExtra(bankView, intent, "Bank");
        FormFields.putTrimmedExtra(ifscCodeView, intent, "IFSCCode");
        FormFields.putTrimmedExtra(operatorView, intent, "Operator");
        FormFields.putTrimmedExtra(rrnView, intent, "RRN");
        FormFields.putTrimmedExtra(transactionIdView, intent, "TransactionID");
        FormFields.putTrimmedExtra(commissionLabelView, intent, "CommissionLabel");
        FormFields.putTrimmedExtra(commissionView, intent, "Commission");
        FormFields.putTrimmedExtra(descriptionView, intent, "Message");
        FormFields.putTrimmedExtra(statusView, intent, "Status");
        FormFields.putTrimmedExtra(aadhaarNumberView, intent, "AadhaarNumber");
        FormFields.putTrimmedExtra(orderIdView, intent, "OrderID");

        // Account balance has no view on this screen, so it is copied straight from the map when
        // present.
        if (transactionData.containsKey("account_balance")) {
            intent.putExtra("AccountBalance", transactionData.get("account_balance"));
        }

        startActivity(intent);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Going up closes this screen the same way the back button does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
