/*
 * Click handler that dismisses an AlertDialog and also finishes the activity, but only when that
 * activity is a UpiGatewayOrder screen; any other activity stays open.
 */
package com.fennotro.data;

import android.app.Activity;
import android.view.View;

import com.fennotro.payment_gateway.upi_gateway.UpiGatewayOrder;

public final class DismissAndFinishListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final Activity activity;

    public DismissAndFinishListener(androidx.appcompat.app.AlertDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // The dialog is already dismissed at this point, so its window is closed before the
        // activity finishes.
        if (activity instanceof UpiGatewayOrder) {
            activity.finish();
        }
    }
}
