/*
 * Menu of AePS services shown as four cards. The Aadhaar Pay card appears only when ServiceStatus
 * reports "Aadhaar Pay" as enabled in HomeActivity.serviceStatuses. The other three cards are
 * always visible. The four click handlers differ only in the service type they send.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import aepsservice.AEPSServiceType;

import com.fennotro.HomeActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;

/**
 * Entry screen for AePS services. Each card opens TeldevikAEPSActivity with its AEPSServiceType
 * under the "AEPSService" extra.
 */
public class TeldevikAEPSMenu extends AppCompatActivity {

    /**
     * Found in onCreate and used by applyClickEffect and by the Aadhaar Pay visibility check.
     */
    public CardView balanceEnquiryCard, cashWithdrawalCard, miniStatementCard, aadhaarPayCard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsmenu);
        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceEnquiryCard = findViewById(R.id.balanceEnquiryFrame);
        cashWithdrawalCard = findViewById(R.id.cashWithdrawalFrame);
        miniStatementCard = findViewById(R.id.miniStatementFrame);
        aadhaarPayCard = findViewById(R.id.aadhaarPayFrame);

        // Checked once in onCreate, so a status change takes effect only when the screen is
        // created again.
        if (ServiceStatus.getServiceStatus("Aadhaar Pay", HomeActivity.serviceStatuses)) {
            aadhaarPayCard.setVisibility(View.VISIBLE);
        } else {
            // GONE takes the card out of the layout rather than leaving a blank space.
            aadhaarPayCard.setVisibility(View.GONE);
        }

        ViewUtils.applyClickEffect(balanceEnquiryCard, cashWithdrawalCard, miniStatementCard, aadhaarPayCard);
    }

    /**
     * Takes the clicked View, as click handlers do, but does not use it.
     */
    public void onBalanceEnquiryClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        // Enums are Serializable, so the value travels in the intent as it is.
        intent.putExtra("AEPSService", AEPSServiceType.BALANCE_ENQUIRY);
        startActivity(intent);
    }

    public void onCashWithdrawalClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", AEPSServiceType.CASH_WITHDRAWAL);
        startActivity(intent);
    }

    public void onMiniStatementClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", AEPSServiceType.MINI_STATEMENT);
        startActivity(intent);
    }

    public void onAadhaarPayClick(View view) {
        Intent intent = new Intent(TeldevikAEPSMenu.this, TeldevikAEPSActivity.class);
        intent.putExtra("AEPSService", AEPSServiceType.AADHAAR_PAY);
        startActivity(intent);
    }

    /**
     * Up in the action bar acts like Back.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
