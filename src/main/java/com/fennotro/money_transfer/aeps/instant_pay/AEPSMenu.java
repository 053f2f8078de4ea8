/*
 * Shows three AEPS operations as cards, and each click handler opens AEPSActivity with the
 * matching AEPSService value under the "AEPSService" extra. onCreate binds the cards and hands all
 * three to ViewUtils.setupViews, and the up arrow runs the back action.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import aeps.AEPSService;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ViewUtils;

public class AEPSMenu extends AppCompatActivity {

    /**
     * Kept as fields while the mini statement card is a local in onCreate.
     */
    public CardView balanceEnquiryCard, cashWithdrawalCard;

    public void onBalanceEnquiryClick(View v) {
        Intent intent = new Intent(AEPSMenu.this, AEPSActivity.class);
        // The string key "AEPSService" is the only extra set, so it alone tells AEPSActivity which
        // operation was chosen.
        intent.putExtra("AEPSService", AEPSService.BALANCE_ENQUIRY);
        startActivity(intent);
    }

    public void onCashWithdrawalClick(View v) {
        Intent intent = new Intent(AEPSMenu.this, AEPSActivity.class);
        intent.putExtra("AEPSService", AEPSService.CASH_WITHDRAWAL);
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepsmenu);
        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceEnquiryCard = (CardView) findViewById(R.id.balanceEnquiryFrame);
        cashWithdrawalCard = (CardView) findViewById(R.id.cashWithdrawalFrame);
        CardView miniStatement = (CardView) findViewById(R.id.miniStatementFrame);

        ViewUtils.setupViews(balanceEnquiryCard, cashWithdrawalCard, miniStatement);
    }

    public void onMiniStatementClick(View v) {
        Intent intent = new Intent(AEPSMenu.this, AEPSActivity.class);
        intent.putExtra("AEPSService", AEPSService.MINI_STATEMENT);
        startActivity(intent);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
