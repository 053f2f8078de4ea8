/*
 * Handles a tap on a dialog over the DTH activity by closing it and opening AddMoneyCashfree,
 * marked with a boolean extra as the UPI choice.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.recharge.DTHActivity;

public final class DthUpiPaymentClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public DthUpiPaymentClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfree.class);
        // This key is all that separates this launch from the credit and debit card listeners,
        // which open the same screen with their own keys.
        intent.putExtra("upi", true);
        activity.startActivity(intent);
    }
}
