/*
 * Closes the payment-option dialog shown over DTHActivity and then opens the AddMoney screen from
 * that activity, without passing any extras.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.AddMoney;

public final class AddMoneyClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public AddMoneyClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed first so that it is not still showing over DTHActivity when the
        // user comes back from the new screen.
        this.dialog.dismiss();
        this.activity.startActivity(new Intent(this.activity, AddMoney.class));
    }
}
