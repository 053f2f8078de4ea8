/*
 * Closes the dialog and then finishes the Gas screen it was built with.
 */
package app.paymentmenu;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Gas;

public final class GasFinishClickListener implements View.OnClickListener {
    public final Gas gas;
    public final AlertDialog dialog;

    public GasFinishClickListener(Gas gas, AlertDialog dialog) {
        this.gas = gas;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dismiss comes before finish so the dialog is not left tied to a closing activity.
        dialog.dismiss();
        gas.finish();
    }
}
