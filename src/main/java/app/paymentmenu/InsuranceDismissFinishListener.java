/*
 * Closes the dialog and then finishes the Insurance activity, so the user leaves the insurance
 * screen in one tap.
 */
package app.paymentmenu;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Insurance;

public final class InsuranceDismissFinishListener implements View.OnClickListener {
    public final Insurance insurance;
    public final AlertDialog dialog;

    public InsuranceDismissFinishListener(Insurance insurance, AlertDialog dialog) {
        this.insurance = insurance;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before finish() so that it is not still showing when its
        // activity goes away.
        this.dialog.dismiss();
        this.insurance.finish();
    }
}
