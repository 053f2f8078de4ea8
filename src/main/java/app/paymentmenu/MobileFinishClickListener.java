/*
 * Closes the dialog and then finishes the MobileActivity it was built with, so one tap leaves
 * both.
 */
package app.paymentmenu;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.MobileActivity;

public final class MobileFinishClickListener implements View.OnClickListener {
    public final MobileActivity activity;
    public final AlertDialog dialog;

    public MobileFinishClickListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dismiss comes before finish so the dialog is not left attached to an activity that
        // is closing.
        dialog.dismiss();
        activity.finish();
    }
}
