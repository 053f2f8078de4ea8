/*
 * Top-level help screen with two tappable frames: one opens HelpRechargeNew and the other opens
 * HelpBillPaymentNew. No extras are attached to either Intent.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ViewUtils;

public class HelpNew extends AppCompatActivity {
    public FrameLayout rechargeFrame, billPaymentFrame;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_new);

        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rechargeFrame = (FrameLayout) findViewById(R.id.recharge_frame);
        billPaymentFrame = (FrameLayout) findViewById(R.id.bill_payment_frame);

        // Each tap starts the target activity on top of this one; returning from it comes back
        // here.
        rechargeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HelpNew.this, HelpRechargeNew.class);
                startActivity(intent);
            }
        });

        billPaymentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HelpNew.this, HelpBillPaymentNew.class);
                startActivity(intent);
            }
        });

        // The shared click effect is applied to both frames after their listeners are set.
        ViewUtils.applyClickEffect(rechargeFrame, billPaymentFrame);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
