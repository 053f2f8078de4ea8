/*
 * Menu screen that opens MATMActivity for either a balance enquiry or a cash withdrawal, passing
 * the choice as the MATMService extra, "BE" or "CW". onCreate only sets up the action bar and
 * styles the two cards; the click methods take a View, the shape used by layout click handlers.
 */
package com.fennotro.money_transfer.matm.teldevik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ViewUtils;

public class MATMMenu extends AppCompatActivity {

    public CardView balanceEnquiryCard;

    /**
     * Each tap starts a new MATMActivity, and this menu stays beneath it on the back stack.
     */
    public void onBalanceEnquiryClick(View view){
        Intent intent = new Intent(this, MATMActivity.class);
        intent.putExtra("MATMService", "BE");
        startActivity(intent);
    }

    public void onCashWithdrawalClick(View view){
        Intent intent = new Intent(this, MATMActivity.class);
        intent.putExtra("MATMService", "CW");
        startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmmenu);

        getSupportActionBar().setTitle(R.string.micro_atm);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        balanceEnquiryCard = findViewById(R.id.balanceEnquiryFrame);
        CardView cashWithdrawalCard = findViewById(R.id.cashWithdrawalFrame);
        ViewUtils.applyStyle(balanceEnquiryCard, cashWithdrawalCard);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
