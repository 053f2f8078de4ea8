/*
 * Handles a tap on a dialog over the mobile recharge activity by closing that dialog, then opening
 * the SelectUPIApp screen from that activity.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.wallet.SelectUPIApp;

public final class MobileSelectUpiClickListener implements View.OnClickListener {
    public final MobileActivity activity;
    public final AlertDialog dialog;

    public MobileSelectUpiClickListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dismiss comes before the launch so the dialog is gone when the user returns to the
        // mobile screen.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, SelectUPIApp.class));
    }
}
