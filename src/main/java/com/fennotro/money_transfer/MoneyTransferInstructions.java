package com.fennotro.money_transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.StatusCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.profile.Profile;

/**
 * Tells the user how a money-transfer service (DMT, AEPS or micro ATM) gets activated and starts
 * the request: the profile's KYC view opens with the service's request type, and saving the KYC
 * there sends the activation request. The "DMTStatus", "AEPSStatus" or "MATMStatus" extra picks
 * one service; without any, all three are offered.
 */
public class MoneyTransferInstructions extends AppCompatActivity {

    public Button activateDmtButton, activateAepsButton, activateMatmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_instructions);
        getSupportActionBar().setTitle(R.string.activation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.tvInstructions)).setText(R.string.money_transfer_instructions);
        activateDmtButton = findViewById(R.id.btnActivateDMT);
        activateAepsButton = findViewById(R.id.btnActivateAEPS);
        activateMatmButton = findViewById(R.id.btnActivateMATM);

        Intent intent = getIntent();
        boolean dmt = intent.getBooleanExtra("DMTStatus", false);
        boolean aeps = intent.getBooleanExtra("AEPSStatus", false);
        boolean matm = intent.getBooleanExtra("MATMStatus", false);
        if (dmt || aeps || matm) {
            activateDmtButton.setVisibility(dmt ? View.VISIBLE : View.GONE);
            activateAepsButton.setVisibility(aeps ? View.VISIBLE : View.GONE);
            activateMatmButton.setVisibility(matm ? View.VISIBLE : View.GONE);
        }

        activateDmtButton.setOnClickListener(v -> requestActivation(StatusCodes.valueOne));
        activateAepsButton.setOnClickListener(v -> requestActivation(StatusCodes.valueTwo));
        activateMatmButton.setOnClickListener(v -> requestActivation(StatusCodes.valueSix));
        ViewUtils.applyClickEffect(activateDmtButton, activateAepsButton, activateMatmButton);
    }

    /** Opens the profile's KYC view for the service; the profile sends the request when it is saved. */
    public void requestActivation(int requestType) {
        Intent intent = new Intent(this, Profile.class);
        intent.putExtra("is_kyc_view", true);
        intent.putExtra("request_type", requestType);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
