/*
 * Shows a recharge help menu of four tappable frames and opens a details screen for whichever one
 * is tapped. Each frame's click listener reads eight localized strings from resources, with the
 * last one formatted with the app name. It wraps them with a title in a RechargeHelp object and
 * passes that object to HelpDetails in the intent under the key "Help". Up navigation behaves like
 * the back button.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.RechargeHelp;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;

public class HelpRechargeNew extends AppCompatActivity {
    /**
     * Assigned in onCreate from the layout; each id must exist in activity_help_recharge_new, or
     * findViewById returns null and the listener setup below throws a NullPointerException.
     */
    public FrameLayout prepaid_frame, postpaid_frame, DTH_frame, landline_frame;

    /**
     * No list is built until a frame is tapped, so the strings are read from resources on every
     * tap and follow whatever locale is current at that moment.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_recharge_new);

        // Enables the up arrow, which is handled by onSupportNavigateUp at the end of the class.
        getSupportActionBar().setTitle(R.string.recharge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        prepaid_frame = findViewById(R.id.prepaid_frame);
        postpaid_frame = findViewById(R.id.postpaid_frame);
        DTH_frame = findViewById(R.id.dth_frame);
        landline_frame = findViewById(R.id.landline_frame);

        // The list keeps the order of these calls: entry 0 is h1, then h11 through h16, then h10
        // last, eight entries in all. Reordering these lines changes the order handed to the
        // details screen.
        prepaid_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> helpDescription = new ArrayList<>();
                helpDescription.add(getResources().getString(R.string.h1));
                helpDescription.add(getResources().getString(R.string.h11));
                helpDescription.add(getResources().getString(R.string.h12));
                helpDescription.add(getResources().getString(R.string.h13));
                helpDescription.add(getResources().getString(R.string.h14));
                helpDescription.add(getResources().getString(R.string.h15));
                helpDescription.add(getResources().getString(R.string.h16));
                // h10 takes a format argument, so getString(id, args) substitutes the app name
                // into its placeholder; the one-argument getString would leave the placeholder as
                // written.
                helpDescription.add(getResources().getString(R.string.h10, getResources().getString(R.string.app_name)));
                // The title string is the first constructor argument and the eight-entry list is
                // the second.
                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.prepaid_mobile_recharge), helpDescription);
                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                // putExtra accepts this object only because RechargeHelp is Serializable or
                // Parcelable; it travels under the key "Help", so any reader must use that same
                // key.
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        // Same flow as prepaid, using the h4 group with h40 formatted last and the postpaid title.
        postpaid_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> helpDescription = new ArrayList<>();
                helpDescription.add(getResources().getString(R.string.h4));
                helpDescription.add(getResources().getString(R.string.h41));
                helpDescription.add(getResources().getString(R.string.h42));
                helpDescription.add(getResources().getString(R.string.h43));
                helpDescription.add(getResources().getString(R.string.h44));
                helpDescription.add(getResources().getString(R.string.h45));
                helpDescription.add(getResources().getString(R.string.h46));
                helpDescription.add(getResources().getString(R.string.h40, getResources().getString(R.string.app_name)));
                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.postpaid_mobile_recharge), helpDescription);
                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        // Same flow, using the h2 group with h20 formatted last.
        DTH_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> helpDescription = new ArrayList<>();
                helpDescription.add(getResources().getString(R.string.h2));
                helpDescription.add(getResources().getString(R.string.h21));
                helpDescription.add(getResources().getString(R.string.h22));
                helpDescription.add(getResources().getString(R.string.h23));
                helpDescription.add(getResources().getString(R.string.h24));
                helpDescription.add(getResources().getString(R.string.h25));
                helpDescription.add(getResources().getString(R.string.h26));
                helpDescription.add(getResources().getString(R.string.h20, getResources().getString(R.string.app_name)));
                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.dth_recharge), helpDescription);
                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        // Same flow, using the h5 group with h50 formatted last.
        landline_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> helpDescription = new ArrayList<>();
                helpDescription.add(getResources().getString(R.string.h5));
                helpDescription.add(getResources().getString(R.string.h51));
                helpDescription.add(getResources().getString(R.string.h52));
                helpDescription.add(getResources().getString(R.string.h53));
                helpDescription.add(getResources().getString(R.string.h54));
                helpDescription.add(getResources().getString(R.string.h55));
                helpDescription.add(getResources().getString(R.string.h56));
                helpDescription.add(getResources().getString(R.string.h50, getResources().getString(R.string.app_name)));
                RechargeHelp rechargeHelp = new RechargeHelp(getResources().getString(R.string.landline_bill), helpDescription);
                Intent intent = new Intent(HelpRechargeNew.this, HelpDetails.class);
                intent.putExtra("Help", rechargeHelp);
                startActivity(intent);
            }
        });

        // Runs after all four listeners are set, on the same four frames.
        ViewUtils.setupClickableViews(prepaid_frame, postpaid_frame, DTH_frame, landline_frame);
    }

    /**
     * onBackPressed finishes this screen as the system back button would; the return value is then
     * taken from the superclass.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
