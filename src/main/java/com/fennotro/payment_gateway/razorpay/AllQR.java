/*
 * Shows one tab per QR entry passed in the launching intent, each backed by a fragment in a
 * ViewPager. The QRList extra holds integer codes that choose the fragment type. The vpa extra is
 * given only to the code 3 fragment. Listeners in both directions keep the tabs and the pager in
 * step.
 */
package com.fennotro.payment_gateway.razorpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.bvmpe.R;

import java.util.ArrayList;

import app.listeners.QrPreviewFragment;
import app.listeners.QrShareFragment;
import qr.share.QrCodeFragment;

public class AllQR extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_qr);

        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent intent = getIntent();
        // Both extras must be present. If either is missing, no tabs, fragments or adapter are set
        // up.
        if (intent.hasExtra("QRList") && intent.hasExtra("vpa")) {
            ArrayList<Integer> qrList = (ArrayList<Integer>) intent.getSerializableExtra("QRList");
            String vpa = intent.getStringExtra("vpa");
            ArrayList<Fragment> fragments = new ArrayList<>();
            for (int i = 0; i < qrList.size(); i++) {
                Fragment fragment = null;
                TabLayout.Tab tab;
                // Codes 1, 2 and 3 each add one tab and one fragment together, so the tab count
                // always equals the fragment list size. Any other code adds neither.
                switch (qrList.get(i)) {
                    case 1:
                        tab = tabLayout.newTab();
                        // Labels come from the position in QRList, so skipped codes leave gaps.
                        // For example, [1, 5, 3] gives tabs "QR Code 1" and "QR Code 3".
                        tab.setText("QR Code " + (i + 1));
                        tabLayout.addTab(tab);
                        fragment = new QrPreviewFragment();
                        break;
                    case 2:
                        tab = tabLayout.newTab();
                        tab.setText("QR Code " + (i + 1));
                        tabLayout.addTab(tab);
                        fragment = new QrShareFragment();
                        break;
                    case 3:
                        tab = tabLayout.newTab();
                        tab.setText("QR Code " + (i + 1));
                        tabLayout.addTab(tab);

                        // Only this fragment gets the vpa, passed as its "vpa" argument.
                        Bundle args = new Bundle();
                        args.putString("vpa", vpa);

                        fragment = new QrCodeFragment();
                        fragment.setArguments(args);
                        break;
                }

                if (fragment != null) {
                    fragments.add(fragment);
                }
            }

            QrPagerAdapter qrPagerAdapter = new QrPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), fragments);
            viewPager.setAdapter(qrPagerAdapter);

            // Swiping the pager selects the matching tab, and selecting a tab moves the pager, so
            // both stay on the same index.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        }
    }

    /**
     * Serves the prebuilt fragments by index. getCount returns the tab count, which onCreate keeps
     * equal to the list size.
     */
    public final class QrPagerAdapter extends FragmentPagerAdapter {
        public final int tabCount;
        public final ArrayList<Fragment> fragments;

        public QrPagerAdapter(FragmentManager fm, int tabCount, ArrayList<Fragment> fragments) {
            super(fm);
            this.tabCount = tabCount;
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back action before the superclass handles up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
