/*
 * Closes the dialog and then finishes the UtilitiesPayments activity, so a single tap both removes
 * the prompt and exits the screen.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.UtilitiesPayments;

public final class UtilitiesPaymentsDismissListener implements View.OnClickListener {

    private final UtilitiesPayments payments;
    private final AlertDialog dialog;

    public UtilitiesPaymentsDismissListener(UtilitiesPayments payments, AlertDialog dialog) {
        this.payments = payments;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissing first closes the dialog's window while the activity that owns it is still
        // running.
        dialog.dismiss();
        payments.finish();
    }
}
