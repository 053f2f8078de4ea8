/*
 * Shows recharge help as two topics, prepaid mobile and DTH, in a ListView through
 * ExpandableHelpAdapter. Each topic's lines are loaded from string resources into a RechargeHelp
 * when the screen is created.
 */
package com.fennotro.settings;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ExpandableHelpAdapter;
import com.fennotro.data.RechargeHelp;

import java.util.ArrayList;

public class HelpRecharge extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_recharge);

        getSupportActionBar().setTitle(R.string.recharge);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView lvRecharge = (ListView) findViewById(R.id.lvRecharge);

        ArrayList<RechargeHelp> helpArrayList = new ArrayList<>();

        // Each topic has eight lines: an intro (h1), six steps (h11 to h16), and a closing line
        // (h10) last. This matches the layout of the bill payment topics.
        ArrayList<String> Help1 = new ArrayList<>();
        Help1.add(getResources().getString(R.string.h1));
        Help1.add(getResources().getString(R.string.h11));
        Help1.add(getResources().getString(R.string.h12));
        Help1.add(getResources().getString(R.string.h13));
        Help1.add(getResources().getString(R.string.h14));
        Help1.add(getResources().getString(R.string.h15));
        Help1.add(getResources().getString(R.string.h16));
        // The closing line is a format string, and the app name is passed in as its argument.
        Help1.add(getResources().getString(R.string.h10, getResources().getString(R.string.app_name)));
        helpArrayList.add(new RechargeHelp(getResources().getString(R.string.prepaid_mobile_recharge), Help1));

        ArrayList<String> Help2 = new ArrayList<>();
        Help2.add(getResources().getString(R.string.h2));
        Help2.add(getResources().getString(R.string.h21));
        Help2.add(getResources().getString(R.string.h22));
        Help2.add(getResources().getString(R.string.h23));
        Help2.add(getResources().getString(R.string.h24));
        Help2.add(getResources().getString(R.string.h25));
        Help2.add(getResources().getString(R.string.h26));
        Help2.add(getResources().getString(R.string.h20, getResources().getString(R.string.app_name)));
        helpArrayList.add(new RechargeHelp(getResources().getString(R.string.dth_recharge), Help2));

        // Both topics are added before the adapter is built, so the adapter starts with the full
        // list.
        ExpandableHelpAdapter expandableHelpAdapter = new ExpandableHelpAdapter(this, helpArrayList);
        lvRecharge.setAdapter(expandableHelpAdapter);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
