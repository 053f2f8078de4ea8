/*
 * Keeps the plans activity's ViewPager in step with its TabLayout. Selecting a tab moves the pager
 * to the page with the same index, and unselecting or reselecting does nothing.
 */
package app.paymentmenu;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.MobilePlansActivity;

public final class MobilePlansTabListener implements TabLayout.OnTabSelectedListener {

    public final MobilePlansActivity activity;

    public MobilePlansTabListener(MobilePlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // The tab position is used directly as the page index, so tab order must match page order;
        // tab 2 shows page 2.
        activity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {}
}
