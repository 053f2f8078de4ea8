/*
 * Closes the dialog and then finishes the Landline activity, taking the user off the landline
 * screen in a single tap.
 */
package app.paymentmenu;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.Landline;

public final class LandlineDismissFinishListener implements View.OnClickListener {
    public final Landline landline;
    public final AlertDialog dialog;

    public LandlineDismissFinishListener(Landline landline, AlertDialog dialog) {
        this.landline = landline;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed before finish() so that it is not still attached when the
        // activity closes.
        this.dialog.dismiss();
        this.landline.finish();
    }
}
