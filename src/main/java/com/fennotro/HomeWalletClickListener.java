package com.fennotro;

import android.view.View;

/**
 * Click handler whose only action is appUpdateManager.completeUpdate() on HomeActivity.
 */
public final class HomeWalletClickListener implements View.OnClickListener {

    public final HomeActivity activity;

    public HomeWalletClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.appUpdateManager.completeUpdate();
    }
}
