/*
 * Closes the dialog and finishes the GiftVouchers activity when clicked.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.GiftVouchers;

public final class GiftVouchersDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final GiftVouchers vouchers;

    public GiftVouchersDismissListener(GiftVouchers rechargeCircle2, AlertDialog alertDialog) {
        this.vouchers = rechargeCircle2;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog goes first so it is not left showing over a finishing activity.
        this.dialog.dismiss();
        this.vouchers.finish();
    }
}
