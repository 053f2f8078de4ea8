/*
 * Hosts the reports screen: it sets up the toolbar with an up arrow and places a ReportsFragment
 * into the fragment_frame container.
 */
package com.fennotro.wallet;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fennotro.bvmpe.R;
import com.fennotro.ui.ReportsFragment;

public class ReportsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        getSupportActionBar().setTitle(R.string.reports);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();

        // This runs on every onCreate, including recreation after a configuration change. Each
        // time, a new ReportsFragment replaces whatever the FragmentManager restored.
        fragmentTransaction.replace(R.id.fragment_frame, new ReportsFragment(), null);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
