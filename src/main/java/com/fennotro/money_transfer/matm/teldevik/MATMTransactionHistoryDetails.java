/*
 * Shows one MATM transaction, passed as a serialized string map in the Transaction extra, and can
 * open MATMReceipt for it. onCreate copies the map's fields into text views, colouring the status
 * and formatting the amount and date. onReceiptClick then reads those views back, so the receipt
 * gets the displayed, formatted values rather than the raw map. The status string is kept in a
 * field because the receipt needs it as a boolean.
 */
package com.fennotro.money_transfer.matm.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import com.fennotro.data.FormFields;
import com.fennotro.data.TextFormat;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.matm.MATMReceipt;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MATMTransactionHistoryDetails extends AppCompatActivity {

    public TextView statusText, dateText, rrnText, bankNameText, cardNumberText, cardTypeText, operatorText, transactionIdText, transactionTypeText, amountText, descriptionText;
    /**
     * Raw status from the map; "1" means success for both the label and the receipt flag, and
     * every other value means failure.
     */
    public String status = "";

    public AppCompatButton receiptButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmtransaction_history_details);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        statusText = findViewById(R.id.tvStatus);
        dateText = findViewById(R.id.tvTransactionDate);
        rrnText = findViewById(R.id.tvRRN);
        bankNameText = findViewById(R.id.tvBank);
        cardNumberText = findViewById(R.id.tvCardNumber);
        cardTypeText = findViewById(R.id.tvCardType);
        operatorText = findViewById(R.id.tvOperator);
        transactionIdText = findViewById(R.id.tvTransactionID);
        transactionTypeText = findViewById(R.id.tvTransactionType);
        amountText = findViewById(R.id.tvAmount);
        descriptionText = findViewById(R.id.tvDescription);
        receiptButton = findViewById(R.id.btnReceipt);

        Intent intent = getIntent();
        // Without this extra, no fields are filled and status stays empty, which the receipt
        // reports as failed.
        if (intent.hasExtra("Transaction")) {
            HashMap<String, String> transaction = (HashMap<String, String>) intent.getSerializableExtra("Transaction");

            String rrn = transaction.get("rrn");
            String transactionId = transaction.get("txn_id");
            String amount = transaction.get("amount");
            String bankName = transaction.get("bank_name");
            String cardNumber = transaction.get("card_number");
            status = transaction.get("status");
            String description = transaction.get("description");
            String transactionType = transaction.get("api_txn_type");
            String cardType = transaction.get("card_type");
            String createdAt = transaction.get("created_at");
            String operator = transaction.get("operator_name");

            cardNumberText.setText(cardNumber);
            operatorText.setText(operator);
            transactionIdText.setText(transactionId);
            rrnText.setText(rrn);
            bankNameText.setText(bankName);
            cardTypeText.setText(cardType);
            transactionTypeText.setText(transactionType);
            descriptionText.setText(description);

            if (status.equals("1")) {
                statusText.setText(R.string.success);
                statusText.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else {
                statusText.setText(R.string.failed);
                statusText.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            }

            // Amounts are shown with two decimals, rounded half up; for example, "12.345" becomes
            // "12.35", and a null or unparseable amount shows "0.00".
            BigDecimal b;
            try {
                b = new BigDecimal(amount);
            } catch (Exception e) {
                b = BigDecimal.ZERO;
            }
            amountText.setText(b.setScale(2, RoundingMode.HALF_UP).toPlainString());

            // If created_at does not parse as yyyy-MM-dd HH:mm:ss, the current time is shown
            // instead.
            Date c = new Date();
            try {
                c = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The date is reformatted as day/month/year with a 12-hour clock and an AM/PM marker.
            String transactionDate = TextFormat.formatDate("dd/MM/yyyy hh:mm:ss aa", c);
            dateText.setText(transactionDate);
        }

        ViewUtils.applyStyle(receiptButton);
    }

    /**
     * The service code comes from the end of the displayed type text: a type ending in BE sends BE
     * plus the amount as BalAmount, one ending in CW sends CW, and anything else sends an empty
     * SERVICE.
     */
    public void onReceiptClick(View view){
        Intent i = new Intent(this, MATMReceipt.class);

        String t = "";
        if(transactionTypeText.getText().toString().trim().endsWith("BE")){
            t = "BE";
            FormFields.putTrimmedExtra(amountText, i, "BalAmount");
        }else if(transactionTypeText.getText().toString().trim().endsWith("CW")){
            t = "CW";
        }
        i.putExtra("SERVICE", t);
        // The receipt takes status as a boolean, which is true only for "1".
        i.putExtra("status", status.equals("1"));

        FormFields.putTrimmedExtra(descriptionText, i, "message");
        FormFields.putTrimmedExtra(amountText, i, "TransAmount");
        FormFields.putTrimmedExtra(rrnText, i, "BankRrn");
        FormFields.putTrimmedExtra(transactionIdText, i, "TxnId");
        FormFields.putTrimmedExtra(transactionTypeText, i, "TransType");
        FormFields.putTrimmedExtra(cardNumberText, i, "CardNumber");
        FormFields.putTrimmedExtra(cardTypeText, i, "CardType");
        FormFields.putTrimmedExtra(bankNameText, i, "BankName");
        // TransDate is the formatted display date, not the raw created_at value.
        i.putExtra("TransDate", dateText.getText().toString().trim());

        startActivity(i);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
