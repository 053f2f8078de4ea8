package com.fennotro.money_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.ViewUtils;

/**
 * Shows where a service activation request stands. "RequestType" (1 DMT, 2 AEPS, 6 micro ATM) or
 * "ServiceID" names the service; "Response" is the server's reply to the request: SUCCESS means it
 * was just submitted, anything else (or none) that it is waiting for the admin.
 */
public class MoneyTransferRequest extends AppCompatActivity {

    public TextView serviceView, statusView;
    public Button homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_request);
        getSupportActionBar().setTitle(R.string.activation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        serviceView = findViewById(R.id.tvService);
        statusView = findViewById(R.id.tvRequestStatus);
        homeButton = findViewById(R.id.btnHome);

        Intent intent = getIntent();
        int requestType = intent.getIntExtra("RequestType", 0);
        if (requestType == StatusCodes.valueTwo) {
            serviceView.setText(R.string.activate_aeps);
        } else if (requestType == StatusCodes.valueSix) {
            serviceView.setText(R.string.activate_matm);
        } else if (requestType == StatusCodes.valueOne) {
            serviceView.setText(R.string.activate_dmt);
        } else {
            serviceView.setText(R.string.activation);
        }

        String response = intent.getStringExtra("Response");
        if (ResultCodes.SUCCESS.toString().equals(response)) {
            statusView.setText(R.string.activation_request_submitted);
        } else {
            statusView.setText(R.string.activation_request_pending);
        }

        homeButton.setOnClickListener(v -> finish());
        ViewUtils.applyClickEffect(homeButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
