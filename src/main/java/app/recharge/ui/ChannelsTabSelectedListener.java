/*
 * Keeps the activity's view pager in step with its tab bar: selecting a tab moves the pager to the
 * page at the same index, so tabs and pages must share one order.
 */
package app.recharge.ui;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisDTHChannelsActivity;

/**
 * Moves the channels pager to the selected category tab.
 */
public final class ChannelsTabSelectedListener implements TabLayout.OnTabSelectedListener {

    public final AdisDTHChannelsActivity activity;

    public ChannelsTabSelectedListener(AdisDTHChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        activity.viewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * Unselect and reselect need no action.
     */
    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
