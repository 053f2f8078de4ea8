/*
 * Closes the payment-option dialog shown over DTHActivity and then starts the AddMoneyICICI screen
 * from that activity, with no extras on the intent.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.AddMoneyICICI;

public final class AddMoneyIciciClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public AddMoneyIciciClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing before startActivity means the dialog is already gone when the user returns
        // to DTHActivity.
        this.dialog.dismiss();
        this.activity.startActivity(new Intent(this.activity, AddMoneyICICI.class));
    }
}
