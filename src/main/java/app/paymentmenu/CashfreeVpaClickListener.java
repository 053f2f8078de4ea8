/*
 * Closes the payment-option dialog and opens AddMoneyCashfreeVPA, passing along the VPA string
 * that was supplied when this listener was built.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.recharge.DTHActivity;

public final class CashfreeVpaClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;
    public final String vpa;

    public CashfreeVpaClickListener(DTHActivity activity, AlertDialog dialog, String vpa) {
        this.activity = activity;
        this.dialog = dialog;
        // The VPA is fixed when the listener is constructed. It is not read again at click time,
        // so any later change must come from creating a new listener.
        this.vpa = vpa;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        Intent intent = new Intent(this.activity, AddMoneyCashfreeVPA.class);
        // The value is sent under the key "vpa" exactly as it was stored, even if it is null or
        // empty.
        intent.putExtra("vpa", this.vpa);
        this.activity.startActivity(intent);
    }
}
