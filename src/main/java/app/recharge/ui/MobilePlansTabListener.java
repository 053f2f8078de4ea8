package app.recharge.ui;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisMobilePlansActivity;

/**
 * b moves the activity's view pager to the item given by the tab's d field. a and c do nothing.
 */
public final class MobilePlansTabListener implements TabLayout.d_2 {

    public final AdisMobilePlansActivity activity;

    public MobilePlansTabListener(AdisMobilePlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {

    }

    @Override
    public final void b(TabLayout.g_2 tab) {
        activity.viewPager.setCurrentItem(tab.d);
    }

    @Override
    public final void c() {

    }
}
