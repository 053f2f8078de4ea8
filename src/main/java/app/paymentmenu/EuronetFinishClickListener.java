/*
 * Closes the dialog and then finishes the ElectricityEuronet screen it was built with.
 */
package app.paymentmenu;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.ElectricityEuronet;

public final class EuronetFinishClickListener implements View.OnClickListener {
    public final ElectricityEuronet euronet;
    public final AlertDialog dialog;

    public EuronetFinishClickListener(ElectricityEuronet euronet, AlertDialog dialog) {
        this.euronet = euronet;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dismiss comes before finish so the dialog is not left tied to a closing activity.
        dialog.dismiss();
        euronet.finish();
    }
}
