/*
 * Closes the payment-option dialog and opens AddMoneyCashfree with the boolean extra "wallet" set
 * to true. The net-banking listener targets the same screen but uses the key "netbanking".
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.recharge.DTHActivity;

public final class CashfreeWalletClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public CashfreeWalletClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        Intent intent = new Intent(this.activity, AddMoneyCashfree.class);
        // This key is what sets this intent apart from the one built by the net-banking listener
        // for the same class.
        intent.putExtra("wallet", true);
        this.activity.startActivity(intent);
    }
}
