/*
 * Handles a tap on a dialog shown over the mobile recharge activity by closing that dialog, then
 * opening the AddMoneyPaytm screen from that activity.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;
import com.fennotro.recharge.MobileActivity;

public final class MobilePaytmClickListener implements View.OnClickListener {
    public final MobileActivity activity;
    public final AlertDialog dialog;

    public MobilePaytmClickListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dismiss comes before the launch so the dialog is gone when the user returns to the
        // mobile screen.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, AddMoneyPaytm.class));
    }
}
