/*
 * Closes the payment-option dialog shown over DTHActivity and then launches the AddMoneyPaytm
 * screen from that activity, without passing any extras.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;
import com.fennotro.recharge.DTHActivity;

public final class AddMoneyPaytmClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public AddMoneyPaytmClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is closed first so that DTHActivity is not left behind it with the dialog
        // still open.
        this.dialog.dismiss();
        this.activity.startActivity(new Intent(this.activity, AddMoneyPaytm.class));
    }
}
