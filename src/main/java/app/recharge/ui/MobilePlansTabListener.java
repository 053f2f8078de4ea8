/*
 * Keeps the AdisMobilePlansActivity view pager in step with its tab layout. Selecting a tab moves
 * the pager to the page with the same index, while unselect and reselect do nothing.
 */
package app.recharge.ui;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisMobilePlansActivity;

public final class MobilePlansTabListener implements TabLayout.OnTabSelectedListener {

    public final AdisMobilePlansActivity activity;

    public MobilePlansTabListener(AdisMobilePlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Tab positions map one to one onto pager pages, so the tab order must match the page
        // order.
        activity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {

    }
}
