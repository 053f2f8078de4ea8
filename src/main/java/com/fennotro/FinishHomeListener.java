/*
 * Dialog button handler that always dismisses the dialog. It finishes the home activity only when
 * that activity's mandatoryUpdate flag is set.
 */
package com.fennotro;

import dialog.ActionHost;

public final class FinishHomeListener implements ActionHost.DialogButtonListener {
    public final HomeActivity activity;

    public FinishHomeListener(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onClick(ActionHost dialog) {
        dialog.dismiss();
        if (activity.mandatoryUpdate) {
            activity.finish();
        }
    }
}
