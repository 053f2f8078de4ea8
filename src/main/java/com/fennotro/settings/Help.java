/*
 * A help menu with two text rows; tapping a row opens the recharge or bill payment help screen.
 * The rows are built from string resources, and a position-based switch maps each tap to its
 * target activity.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;

import java.util.ArrayList;

public class Help extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        getSupportActionBar().setTitle(R.string.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ListView listView = (ListView) findViewById(R.id.lvHelp);

        // The order items are added here sets the positions used in the click switch: 0 is
        // recharge and 1 is bill payment.
        ArrayList<String> HelpList = new ArrayList<>();
        HelpList.add(getResources().getString(R.string.recharge));
        HelpList.add(getResources().getString(R.string.bill_payment));

        // Each row is inflated from list_item_help_main, and its text is put into the TextView
        // R.id.txt.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.list_item_help_main, R.id.txt, HelpList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Any position other than 0 or 1 does nothing, so a new row also needs a new case
                // here.
                switch (position) {
                    case 0:
                        Intent rechargeHelpIntent = new Intent(Help.this,HelpRecharge.class);
                        startActivity(rechargeHelpIntent);
                        break;
                    case 1:
                        Intent billPaymentHelpIntent = new Intent(Help.this,HelpBillPayment.class);
                        startActivity(billPaymentHelpIntent);
                        break;
                }
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
