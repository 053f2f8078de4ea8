package com.fennotro.reports;

import com.arlib.floatingsearchview.FloatingSearchView;

/**
 * The search view's back arrow behaves like the system back button.
 */
public final class DownlineHomeClickListener implements FloatingSearchView.OnHomeActionClickListener {
    public final MemberDownline activity;

    public DownlineHomeClickListener(MemberDownline activity) {
        this.activity = activity;
    }

    @Override
    public final void onHomeClicked() {
        activity.onBackPressed();
    }
}
