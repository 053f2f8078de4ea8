/*
 * Click handler that dismisses an AlertDialog and also finishes the activity, but only when that
 * activity is a PaymentCountdown screen; any other activity stays open.
 */
package com.fennotro.data;

import android.app.Activity;
import android.view.View;

import com.fennotro.wallet.PaymentCountdown;

public final class DismissCountdownListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final Activity activity;

    public DismissCountdownListener(androidx.appcompat.app.AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // The dialog is already dismissed here, so its window is gone before the activity
        // finishes.
        if (activity instanceof PaymentCountdown) {
            activity.finish();
        }
    }
}
