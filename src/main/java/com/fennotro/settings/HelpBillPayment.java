/*
 * Shows bill payment help as five entries in a ListView through ExpandableHelpAdapter: four topics
 * (postpaid, landline, electricity, insurance), each with an ordered list of lines, and a final
 * entry titled with help_str that has no lines. All text comes from string resources and is
 * assembled once in onCreate.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ExpandableHelpAdapter;
import com.fennotro.data.RechargeHelp;

import java.util.ArrayList;

public class HelpBillPayment extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_bill_payment);

        getSupportActionBar().setTitle("Bill Payment");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        ListView lvBillPayment = (ListView) findViewById(R.id.lvBillPayment);

        ArrayList<RechargeHelp> helpArrayList = new ArrayList<>();

        // Each topic list is ordered as an intro line (h4), then step lines h41 to h46, then a
        // closing line (h40) last. This is the same first, middle and last shape that HelpDetails
        // splits into header, steps and footer.
        ArrayList<String> Help1 = new ArrayList<>();
        Help1.add(getResources().getString(R.string.h4));
        Help1.add(getResources().getString(R.string.h41));
        Help1.add(getResources().getString(R.string.h42));
        Help1.add(getResources().getString(R.string.h43));
        Help1.add(getResources().getString(R.string.h44));
        Help1.add(getResources().getString(R.string.h45));
        Help1.add(getResources().getString(R.string.h46));
        // The closing line is a format string filled with the app name.
        Help1.add(getResources().getString(R.string.h40, getResources().getString(R.string.app_name)));
        helpArrayList.add(new RechargeHelp(getResources().getString(R.string.postpaid_mobile_recharge), Help1));

        ArrayList<String> Help2 = new ArrayList<>();
        Help2.add(getResources().getString(R.string.h5));
        Help2.add(getResources().getString(R.string.h51));
        Help2.add(getResources().getString(R.string.h52));
        Help2.add(getResources().getString(R.string.h53));
        Help2.add(getResources().getString(R.string.h54));
        Help2.add(getResources().getString(R.string.h55));
        Help2.add(getResources().getString(R.string.h56));
        Help2.add(getResources().getString(R.string.h50, getResources().getString(R.string.app_name)));
        helpArrayList.add(new RechargeHelp(getResources().getString(R.string.landline_bill), Help2));

        // Electricity has one more step (h67) than the other topics, so its list has nine items
        // instead of eight.
        ArrayList<String> Help3 = new ArrayList<>();
        Help3.add(getResources().getString(R.string.h6));
        Help3.add(getResources().getString(R.string.h61));
        Help3.add(getResources().getString(R.string.h62));
        Help3.add(getResources().getString(R.string.h63));
        Help3.add(getResources().getString(R.string.h64));
        Help3.add(getResources().getString(R.string.h65));
        Help3.add(getResources().getString(R.string.h66));
        Help3.add(getResources().getString(R.string.h67));
        Help3.add(getResources().getString(R.string.h60, getResources().getString(R.string.app_name)));
        helpArrayList.add(new RechargeHelp(getResources().getString(R.string.electricity), Help3));

        ArrayList<String> Help4 = new ArrayList<>();
        Help4.add(getResources().getString(R.string.h7));
        Help4.add(getResources().getString(R.string.h71));
        Help4.add(getResources().getString(R.string.h72));
        Help4.add(getResources().getString(R.string.h73));
        Help4.add(getResources().getString(R.string.h74));
        Help4.add(getResources().getString(R.string.h75));
        Help4.add(getResources().getString(R.string.h76));
        Help4.add(getResources().getString(R.string.h70, getResources().getString(R.string.app_name)));
        helpArrayList.add(new RechargeHelp(getResources().getString(R.string.insurance), Help4));

        // This entry carries only a title; its line list is empty. The adapter receives it as the
        // last of the five entries.
        helpArrayList.add(new RechargeHelp(getResources().getString(R.string.help_str), new ArrayList<>()));

        // The list is complete before the adapter is built and is not changed afterward.
        ExpandableHelpAdapter expandableHelpAdapter = new ExpandableHelpAdapter(this, helpArrayList);
        lvBillPayment.setAdapter(expandableHelpAdapter);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
