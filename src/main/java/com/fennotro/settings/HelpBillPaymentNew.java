/*
 * Bill payment help as two tappable frames, electricity and insurance. A tap builds that topic's
 * RechargeHelp from string resources and passes it to HelpDetails in the Intent extra "Help". The
 * help_str text is shown in tvHelp, and both frames get the shared click effect from ViewUtils.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.RechargeHelp;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;

public class HelpBillPaymentNew extends AppCompatActivity {
    public FrameLayout electricityFrame, insuranceFrame;
    public TextView helpText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_bill_payment_new);

        getSupportActionBar().setTitle(R.string.bill_payment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        electricityFrame = (FrameLayout) findViewById(R.id.electricity_frame);
        insuranceFrame = (FrameLayout) findViewById(R.id.insurance_frame);
        helpText = (TextView) findViewById(R.id.tvHelp);

        // The list is rebuilt on every tap rather than cached. It uses the same strings and order
        // as the electricity section in HelpBillPayment: in HelpDetails, item 0 becomes the
        // header, the last item the footer, and items 1 to 7 the steps.
        electricityFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> Help3 = new ArrayList<>();
                Help3.add(getResources().getString(R.string.h6));
                Help3.add(getResources().getString(R.string.h61));
                Help3.add(getResources().getString(R.string.h62));
                Help3.add(getResources().getString(R.string.h63));
                Help3.add(getResources().getString(R.string.h64));
                Help3.add(getResources().getString(R.string.h65));
                Help3.add(getResources().getString(R.string.h66));
                Help3.add(getResources().getString(R.string.h67));
                // The closing line is filled with the app name and must stay last, because
                // HelpDetails uses the last item as the footer.
                Help3.add(getResources().getString(R.string.h60, getResources().getString(R.string.app_name)));

                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.electricity), Help3);

                Intent intent = new Intent(HelpBillPaymentNew.this, HelpDetails.class);
                // The key "Help" must match the key that HelpDetails checks with hasExtra and
                // reads with getSerializableExtra.
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        insuranceFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The insurance list has eight items: a header (h7), six steps, and a footer (h70)
                // with the app name.
                ArrayList<String> Help4 = new ArrayList<>();
                Help4.add(getResources().getString(R.string.h7));
                Help4.add(getResources().getString(R.string.h71));
                Help4.add(getResources().getString(R.string.h72));
                Help4.add(getResources().getString(R.string.h73));
                Help4.add(getResources().getString(R.string.h74));
                Help4.add(getResources().getString(R.string.h75));
                Help4.add(getResources().getString(R.string.h76));
                Help4.add(getResources().getString(R.string.h70, getResources().getString(R.string.app_name)));

                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.insurance), Help4);

                Intent intent = new Intent(HelpBillPaymentNew.this, HelpDetails.class);
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        String strHelp = getResources().getString(R.string.help_str);
        helpText.setText(strHelp);

        // applyClickEffect is called once for both frames after their click listeners are set.
        ViewUtils.applyClickEffect(electricityFrame, insuranceFrame);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
