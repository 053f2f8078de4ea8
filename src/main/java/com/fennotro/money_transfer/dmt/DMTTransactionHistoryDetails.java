/*
 * Shows one money transfer transaction in detail. The data comes from the HashMap passed in the
 * Transaction extra, whose keys match the row maps built by the history list. onCreate fills the
 * text views, labels and colours the status, and shows amount plus charges as the total. The two
 * buttons start other screens from what those views now hold: the dispute screen gets the
 * transaction ID, and the receipt screen gets the displayed fields. Both therefore depend on
 * onCreate having filled the views first.
 */
package com.fennotro.money_transfer.dmt;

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
import com.fennotro.other_services.Dispute;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DMTTransactionHistoryDetails extends AppCompatActivity {

    public TextView senderView, receiverView, accountNumberView, bankView, modeView, referenceNumberView, transactionIdView, amountView, ccfView, gstView, tdsView, descriptionView, statusView, totalAmountView, transactionDateView, ccfLabelView;
    public AppCompatButton raiseDisputeButton, receiptButton;
    public LinearLayout gstLayout, tdsLayout, bankLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_transaction_history_details);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        transactionDateView = findViewById(R.id.tvTransactionDate);
        senderView = findViewById(R.id.tvSender);
        receiverView = findViewById(R.id.tvReceiver);
        accountNumberView = findViewById(R.id.tvAccountNumber);
        bankView = findViewById(R.id.tvBank);
        modeView = findViewById(R.id.tvMode);
        referenceNumberView = findViewById(R.id.tvReferenceNumber);
        transactionIdView = findViewById(R.id.tvTransactionID);
        amountView = findViewById(R.id.tvAmount);
        ccfView = findViewById(R.id.tvCCF);
        gstView = findViewById(R.id.tvGST);
        tdsView = findViewById(R.id.tvTDS);
        descriptionView = findViewById(R.id.tvDescription);
        statusView = findViewById(R.id.tvStatus);
        raiseDisputeButton = findViewById(R.id.btnRaiseDispute);
        totalAmountView = findViewById(R.id.tvTotalAmount);
        receiptButton = findViewById(R.id.btnReceipt);
        ccfLabelView = findViewById(R.id.tvCCFLabel);
        tdsLayout = findViewById(R.id.tds_layout);
        gstLayout = findViewById(R.id.gst_layout);
        bankLayout = findViewById(R.id.bankLayout);

        // Charges are shown under the charges label. The GST and TDS rows are hidden, although
        // their views are still filled below.
        ccfLabelView.setText(R.string.charges);
        tdsLayout.setVisibility(View.GONE);
        gstLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Without this extra every view keeps its layout text, yet the two buttons are still set
        // up at the end.
        if (intent.hasExtra("Transaction")) {
            HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("Transaction");

            String sender = map.get("sender");
            String account_number = map.get("account_number");
            String amount = map.get("amount");
            String ccf = map.get("ccf");
            String gst = map.get("gst");
            String tds = map.get("tds");
            String status = map.get("status");
            String ref_no = map.get("ref_no");
            String txn_id = map.get("txn_id");
            String description = map.get("description");
            String banking_name = map.get("banking_name");
            String created_at = map.get("created_at");
            String name = map.get("name");
            String operator_name = map.get("operator_name");

            // Falls back to the current time when created_at fails to parse.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String strCreatedAt = TextFormat.formatDate("dd/MM/yyyy hh:mm:ss aa", date);
            transactionDateView.setText(strCreatedAt);

            senderView.setText(sender);
            receiverView.setText(banking_name);
            accountNumberView.setText(account_number);

            // The literal text null is treated like an empty name. Rows from the history list
            // carry an empty name, so for them the bank row is hidden.
            if (name.equals("") || name.equals("null")) {
                bankLayout.setVisibility(View.GONE);
            } else {
                bankView.setText(name);
            }
            modeView.setText(operator_name);
            referenceNumberView.setText(ref_no);
            transactionIdView.setText(txn_id);
            amountView.setText(amount);
            ccfView.setText(ccf);
            gstView.setText(gst);
            tdsView.setText(tds);
            descriptionView.setText(description);

            // Only these five statuses set a label and colour; any other status leaves the
            // layout's text. This matters because onReceiptClick reads the status back from this
            // view.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }

            // An amount or charge that is blank or not a number counts as 0, so a total is shown
            // even for malformed values.
            BigDecimal bdAmount, ccfAmount;
            try {
                bdAmount = new BigDecimal(amount);
            } catch (Exception e) {
                bdAmount = new BigDecimal("0");
            }

            try {
                ccfAmount = new BigDecimal(ccf);
            } catch (Exception e) {
                ccfAmount = new BigDecimal("0");
            }

            BigDecimal total = bdAmount.add(ccfAmount);

            // stripTrailingZeros alone can yield exponent form: 1000 plus 10 becomes 1.01E+3, so
            // toPlainString is used to show 1010. Likewise, 100.50 plus 0 shows as 100.5.
            totalAmountView.setText(total.stripTrailingZeros().toPlainString());
        }
        ViewUtils.setup(raiseDisputeButton, receiptButton);
    }

    /**
     * Passes the transaction ID as shown on screen, trimmed, and sets isDMT to true for the
     * dispute screen.
     */
    public void onRaiseDisputeClick(View view) {
        Intent intent = new Intent(this, Dispute.class);
        intent.putExtra("TransactionID", transactionIdView.getText().toString().trim());
        intent.putExtra("isDMT",true);
        startActivity(intent);
    }

    /**
     * Builds the receipt from the texts on screen rather than from the original map, so it carries
     * what onCreate wrote. Beneficiary code and IFSC are sent empty.
     */
    public void onReceiptClick(View view) {
        Intent receiptIntent = new Intent(DMTTransactionHistoryDetails.this, DMTReceipt.class);
        receiptIntent.putExtra("BeneficiaryCode", "");
        FormFields.putTrimmedExtra(receiverView, receiptIntent, "BeneficiaryName");
        FormFields.putTrimmedExtra(accountNumberView, receiptIntent, "AccountNumber");
        // Bank is read even when its row is hidden; in that case it carries whatever text the view
        // holds from the layout.
        receiptIntent.putExtra("Bank", bankView.getText().toString().trim());
        receiptIntent.putExtra("IFSCode", "");
        FormFields.putTrimmedExtra(modeView, receiptIntent, "Mode");
        FormFields.putTrimmedExtra(amountView, receiptIntent, "Amount");
        FormFields.putTrimmedExtra(referenceNumberView, receiptIntent, "ReferenceNumber");
        FormFields.putTrimmedExtra(transactionIdView, receiptIntent, "RequestID");
        FormFields.putTrimmedExtra(descriptionView, receiptIntent, "Message");

        // Status is compared with the localized success and failed strings because the view holds
        // the label, not the server value. A success puts the amount in SuccessAmount, a failure
        // puts it in FailedAmount, and any other status leaves both at 0.
        String status = FormFields.trimmedText(statusView), strAmount = "0", bankAmount = "0";

        if (status.equals(getResources().getString(R.string.success))) {
            strAmount = FormFields.trimmedText(amountView);
        } else if (status.equals(getResources().getString(R.string.failed))) {
            bankAmount = FormFields.trimmedText(amountView);
        }
        receiptIntent.putExtra("SuccessAmount", strAmount);
        receiptIntent.putExtra("FailedAmount", bankAmount);
        FormFields.putTrimmedExtra(ccfView, receiptIntent, "CCF");
        FormFields.putTrimmedExtra(transactionDateView, receiptIntent, "TransactionDate");
        receiptIntent.putExtra("Status", statusView.getText().toString().trim());
        startActivity(receiptIntent);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
