package com.fennotro;

import com.fennotro.data.AppUtils;

import dialog.ActionHost;

/**
 * "Update now" of UpdateChecker's prompt: closes the dialog and opens the app's Play Store page.
 */
public final class UpdateNowListener implements ActionHost.DialogButtonListener {
    public final HomeActivity activity;

    public UpdateNowListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(ActionHost dialog) {
        dialog.dismiss();
        AppUtils.openPlayStore(activity);
    }
}
