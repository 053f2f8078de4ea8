/*
 * Shows one QR collection record that arrives in the launching intent under the QRCollection
 * extra. It formats the amount and timestamp, copies the text fields to their views, and colours a
 * status label by matching it against TransactionStatus2 names. Without that extra the views keep
 * their layout contents.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.QRCollection;
import com.fennotro.data.TransactionStatus2;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QRCollectionReportDetails extends AppCompatActivity {

    public TextView tvAmount, tvTransactionDate, tvTransactionId, tvUpiReference, tvCustomerName, tvBusinessName, tvDisplayId, tvStatus;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcollection_report_details);
        getSupportActionBar().setTitle(R.string.transaction_details);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvAmount = findViewById(R.id.tvAmount);
        tvTransactionDate = findViewById(R.id.tvTransactionDate);
        tvTransactionId = findViewById(R.id.tvTransactionID);
        tvUpiReference = findViewById(R.id.tvUPIReferenceNumber);
        tvCustomerName = findViewById(R.id.tvCustomerName);
        tvBusinessName = findViewById(R.id.tvBusinessName);
        tvDisplayId = findViewById(R.id.tvDisplayID);
        tvStatus = findViewById(R.id.tvStatus);

        Intent intent = getIntent();
        if(intent.hasExtra("QRCollection")) {
            QRCollection qrCollection = (QRCollection) intent.getSerializableExtra("QRCollection");
            BigDecimal amount;
            try {
                // A null or non-numeric amount is shown as 0 instead of failing.
                amount = new BigDecimal(qrCollection.getAmount());
            } catch (Exception e) {
                amount = BigDecimal.ZERO;
            }
            // stripTrailingZeros alone turns 1500.00 into 1.5E+3; toPlainString prints it as 1500,
            // and 12.50 as 12.5.
            tvAmount.setText(amount.stripTrailingZeros().toPlainString());
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The 24-hour input is shown in 12-hour form with the locale's AM/PM marker, so
            // 14:05:09 becomes 02:05:09 PM.
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");
            String transactionDate = "";
            try {
                Date date = inputFormat.parse(qrCollection.getTransactionDate());
                transactionDate = outputFormat.format(date);
            } catch (ParseException e) {
                // An unparseable timestamp leaves the date text empty.
                e.printStackTrace();
            }
            tvTransactionDate.setText(transactionDate);
            tvTransactionId.setText(qrCollection.getTransactionID());
            tvUpiReference.setText(qrCollection.getUpiReferenceNumber());
            tvCustomerName.setText(qrCollection.getCustomerName());
            tvBusinessName.setText(qrCollection.getBusinessName());
            tvDisplayId.setText(qrCollection.getDisplayID());
            // A missing status hides the label. A status that matches none of the four names below
            // leaves it visible with the layout's default text and colour.
            if(qrCollection.getStatus() != null) {
                tvStatus.setVisibility(View.VISIBLE);
                // Matching is exact and case-sensitive against each enum constant's toString
                // value.
                if(qrCollection.getStatus().equals(TransactionStatus2.APPROVED.toString())){
                    tvStatus.setTextColor(getResources().getColor(R.color.green));
                    tvStatus.setText(R.string.approved);
                } else if(qrCollection.getStatus().equals(TransactionStatus2.REJECTED.toString())){
                    tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.rejected);
                } else if(qrCollection.getStatus().equals(TransactionStatus2.PROCESSING.toString())){
                    tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                    tvStatus.setText(R.string.processing);
                } else if(qrCollection.getStatus().equals(TransactionStatus2.FAILED.toString())){
                    tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.failed);
                }
            } else {
                tvStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The Up arrow acts like Back, and then the superclass result is returned.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
