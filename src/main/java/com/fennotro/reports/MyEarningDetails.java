/*
 * Shows a single earning record in full, read entirely from string extras on the launching Intent:
 * number, operator, amount, commission, transaction ID, date, service type, customer name and
 * operator image. It sets its labels, fills the views only when all ten extras are present, and
 * treats Up as Back.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;

public class MyEarningDetails extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earning_details);

        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView ivOperator = findViewById(R.id.ivOperator);
        TextView tvNumber = findViewById(R.id.tvNumber);
        TextView tvOperator = findViewById(R.id.tvOperator);
        TextView tvCommission = findViewById(R.id.tvCommission);
        TextView tvAmount = findViewById(R.id.tvAmount);
        TextView tvTransactionID = findViewById(R.id.tvTransactionID);
        TextView tvDateTime = findViewById(R.id.tvDateTime);
        TextView tvCommissionLabel = findViewById(R.id.tvCommissionLabel);
        TextView tvOperatorName = findViewById(R.id.tvOperatorName);
        TextView tvServiceType = findViewById(R.id.tvServiceType);
        TextView txtTransactionID = findViewById(R.id.txtTransactionID);
        TextView txtAmount = findViewById(R.id.txtAmount);
        TextView txtCommission = findViewById(R.id.txtCommission);
        TextView tvCustomerName = findViewById(R.id.tvCustomerName);
        TextView tvCommissionLabel1 = findViewById(R.id.tvCommissionLabel1);
        // The labels are set before the extras check, so they appear even when the record fields
        // stay at their layout defaults.
        tvCommissionLabel.setText(getResources().getString(R.string.commission) + ": ");
        tvCommissionLabel1.setText(getResources().getString(R.string.commission));

        Intent intent = getIntent();
        // All ten extras must be present; if any one is missing, no record field is filled in at
        // all.
        if (intent.hasExtra("MobileNumber") && intent.hasExtra("RechargeAmount") && intent.hasExtra("OperatorID") && intent.hasExtra("TransactionID") && intent.hasExtra("Commission") && intent.hasExtra("OperatorName") && intent.hasExtra("ServiceType") && intent.hasExtra("TransactionDate") && intent.hasExtra("CustomerName") && intent.hasExtra("OperatorImage")) {

            AppUtils.loadDirectImage(MyEarningDetails.this, ivOperator, intent.getStringExtra("OperatorImage"));
            tvNumber.setText(intent.getStringExtra("MobileNumber"));
            tvOperator.setText(intent.getStringExtra("OperatorName"));
            // Amount and commission are each written to two views, so any change to their format
            // has to be made in both places.
            tvAmount.setText("₹ " + intent.getStringExtra("RechargeAmount"));
            tvTransactionID.setText("Tx. ID. " + intent.getStringExtra("TransactionID"));
            tvDateTime.setText(intent.getStringExtra("TransactionDate"));
            tvOperatorName.setText(intent.getStringExtra("OperatorName"));
            tvServiceType.setText(intent.getStringExtra("ServiceType"));
            txtTransactionID.setText(intent.getStringExtra("TransactionID"));
            txtAmount.setText("₹ " + intent.getStringExtra("RechargeAmount"));
            txtCommission.setText("₹ " + intent.getStringExtra("Commission"));
            tvCustomerName.setText(intent.getStringExtra("CustomerName"));
            tvCommission.setText("₹ " + intent.getStringExtra("Commission"));
            // The operator name text is visible only when the image extra is an empty string,
            // matching the list row's fallback.
            tvOperator.setVisibility(intent.getStringExtra("OperatorImage").equals("") ? View.VISIBLE : View.GONE);

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the Back button, returning to whichever screen opened this
        // one.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
