package app.paymentmenu;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.MobilePlansActivity;

/**
 * Drives the plans pager from the tab passed to b. The callbacks a and c do nothing.
 */
public final class MobilePlansTabListener implements TabLayout.d_2 {

    public final MobilePlansActivity activity;

    public MobilePlansTabListener(MobilePlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void b(TabLayout.g_2 tab) {
        activity.viewPager.setCurrentItem(tab.d);
    }

    @Override
    public final void a() {}

    @Override
    public final void c() {}
}
