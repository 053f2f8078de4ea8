/*
 * Shows the channels of one DTH package as swipeable tabs, one tab per entry of the channel list
 * passed in the launching intent, with the package name as the action bar title. onCreate reads
 * both extras, adds a tab labelled with each entry's category and binds a ChannelsPagerAdapter
 * over the same list, so tab i and page i both refer to entry i. Each page is a
 * DTHChannelDetailsFragment built from that entry's details list. If either extra is missing, no
 * tabs or adapter are set up.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.bvmpe.R;

import java.util.ArrayList;

import app.recharge.ui.DTHChannelDetailsFragment;
import app.recharge.ui.ChannelsTabSelectedListener;

public class AdisDTHChannelsActivity extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthchannels);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent dthChannelsIntent = getIntent();
        // Both extras are required; without them the screen shows only the action bar and the
        // empty tab strip and pager.
        if (dthChannelsIntent.hasExtra("PackageName") && dthChannelsIntent.hasExtra("channelList")) {
            String packageName = dthChannelsIntent.getStringExtra("PackageName");
            // The list arrives as a Serializable extra, so the unchecked cast depends on the
            // sender having stored an ArrayList of DTHChannel under this key.
            ArrayList<DTHChannel> channelsList = (ArrayList<DTHChannel>) dthChannelsIntent.getSerializableExtra("channelList");
            getSupportActionBar().setTitle(packageName);

            // One tab per channel category
            for (int i = 0; i < channelsList.size(); i++) {
                DTHChannel channel = channelsList.get(i);
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(channel.getCategory());
                tabLayout.addTab(tab);
                // The page count is taken from the tab count, which after the last pass equals the
                // list size, so pages and tabs line up by index.
                ChannelsPagerAdapter channelsPagerAdapter = new ChannelsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), channelsList);
                viewPager.setAdapter(channelsPagerAdapter);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.addOnTabSelectedListener(new ChannelsTabSelectedListener(this));
            }

        }
    }

    @Override
    public final boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class ChannelsPagerAdapter extends FragmentPagerAdapter {
        public final int count;
        public final ArrayList<DTHChannel> channels;

        public ChannelsPagerAdapter(FragmentManager fm, int count, ArrayList<DTHChannel> channels){
            super(fm);
            this.count = count;
            this.channels = channels;
        }

        @Override
        public final int getCount() {
            return count;
        }

        @Override
        public final Fragment getItem(int position) {
            // Position indexes the channel list directly, so the count given to the constructor
            // must not exceed the list size.
            ArrayList<DTHChannelDetails> channelDetailsList = channels.get(position).getDetailsList();
            Bundle args = new Bundle();
            // The details reach the fragment as a Serializable argument under the
            // "channelDetailsList" key.
            args.putSerializable("channelDetailsList", channelDetailsList);
            Fragment fragment = new DTHChannelDetailsFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
