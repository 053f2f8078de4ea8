/*
 * Closes the dialog and then finishes the ElectricityAllERecharge screen it was built with, so one
 * tap clears both the dialog and the screen under it.
 */
package app.paymentmenu;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.ElectricityAllERecharge;

public final class ElectricityAllFinishClickListener
        implements View.OnClickListener {

    /* ================= FIELDS ================= */
    public final ElectricityAllERecharge recharge;
    public final AlertDialog dialog;

    /* ================= CONSTRUCTOR ================= */
    public ElectricityAllFinishClickListener(
            ElectricityAllERecharge recharge,
            AlertDialog dialog
    ) {
        this.recharge = recharge;
        this.dialog = dialog;
    }

    /* ================= CLICK ================= */
    @Override
    public void onClick(View view) {
        // The dismiss must come first, because finishing the activity while its dialog still shows
        // would leave that dialog tied to a closing window.
        dialog.dismiss();
        recharge.finish();
    }
}
