/*
 * Shows the details of one fund request, taken entirely from string extras on the launching
 * Intent. The views are filled only when all ten expected extras are present. Otherwise every view
 * keeps what the layout defines. The Status extra is compared with the string form of
 * TransactionStatus2 constants. That choice sets the status colour and text, and decides whether
 * the processed-date row is filled or hidden.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.TransactionStatus2;

public class FundRequestDetails extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request_details);

        getSupportActionBar().setTitle(R.string.fund_request);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView tvAmount = findViewById(R.id.tvAmount);
        TextView tvTransactionNumber = findViewById(R.id.tvTransactionNumber);
        TextView tvFromBank = findViewById(R.id.tvFromBank);
        TextView tvToBank = findViewById(R.id.tvToBank);
        TextView tvStatus = findViewById(R.id.tvStatus);
        TextView tvRequestDate = findViewById(R.id.tvRequestDate);
        TextView tvPaymentMode = findViewById(R.id.tvPaymentMode);
        TextView tvPaymentDate = findViewById(R.id.tvPaymentDate);
        TextView tvApprovedDate = findViewById(R.id.tvApprovedDate);
        RelativeLayout layout = findViewById(R.id.relativeLayout);
        TextView tvRemark = findViewById(R.id.tvRemark);
        TextView tvPaymentModeLabel = findViewById(R.id.tvPaymentModeLabel);
        TextView tvPaymentDateLabel = findViewById(R.id.tvPaymentDateLabel);
        TextView tvApprovedDateLabel = findViewById(R.id.tvApprovedDateLabel);
        TextView tvRemarkLabel = findViewById(R.id.tvRemarkLabel);
        View view = findViewById(R.id.view);

        Intent intent = getIntent();
        // Every one of the ten keys must be present. If any is missing, no text is set at all.
        if(intent.hasExtra("TransactionNumber") && intent.hasExtra("Amount") && intent.hasExtra("FromBank") && intent.hasExtra("ToBank") && intent.hasExtra("Status") && intent.hasExtra("RequestDate") && intent.hasExtra("PaymentMode") && intent.hasExtra("ProcessDate") && intent.hasExtra("Remark") && intent.hasExtra("PaymentDate")) {
            String amount = intent.getStringExtra("Amount");
            String transactionNumber = intent.getStringExtra("TransactionNumber");
            String fromBank = intent.getStringExtra("FromBank");
            String toBank = intent.getStringExtra("ToBank");
            String requestDate = intent.getStringExtra("RequestDate");
            String paymentMode = intent.getStringExtra("PaymentMode");
            String paymentDate = intent.getStringExtra("PaymentDate");
            String remark = intent.getStringExtra("Remark");
            String requestProcessDate = intent.getStringExtra("ProcessDate");
            
            // The amount text is shown as received after the rupee sign, with no rounding or
            // number formatting.
            tvAmount.setText("\u20B9 " + amount);
            tvTransactionNumber.setText("Tx. No. " + transactionNumber);
            tvFromBank.setText(fromBank);
            tvToBank.setText(toBank);
            tvRequestDate.setText(requestDate);
            tvPaymentMode.setText(paymentMode);
            tvPaymentDate.setText(paymentDate);
            tvRemark.setText(remark);
            // A colon is added to each label resource string here, in code.
            tvPaymentModeLabel.setText(getResources().getString(R.string.payment_mode) + ":");
            tvPaymentDateLabel.setText(getResources().getString(R.string.payment_date) + ":");
            tvRemarkLabel.setText(getResources().getString(R.string.remark) + ":");
            
            // Status must equal the string form of a TransactionStatus2 constant. A value matching
            // none of the four branches leaves tvStatus and the processed-date row as the layout
            // defines them.
            if(intent.getStringExtra("Status").equals(TransactionStatus2.APPROVED.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.approved);
                // Approved and rejected share the tvApprovedDate row. Only its label changes, and
                // both show the ProcessDate extra.
                tvApprovedDateLabel.setText(getResources().getString(R.string.approved_date) + ":");
                tvApprovedDate.setText(requestProcessDate);
            } else if(intent.getStringExtra("Status").equals(TransactionStatus2.REJECTED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.rejected);
                tvApprovedDateLabel.setText(getResources().getString(R.string.rejected_date) + ":");
                tvApprovedDate.setText(requestProcessDate);
            } else if(intent.getStringExtra("Status").equals(TransactionStatus2.PROCESSING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
                // For processing and failed, relativeLayout and the view with id view are hidden,
                // and the processed date is never set.
                layout.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            } else if(intent.getStringExtra("Status").equals(TransactionStatus2.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
                layout.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Runs back handling to close the screen, then returns the superclass result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
