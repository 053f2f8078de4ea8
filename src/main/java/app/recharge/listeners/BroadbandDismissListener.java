/*
 * On a click, closes the dialog and then finishes the Broadband activity.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.Broadband;

public final class BroadbandDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Broadband broadband;

    public BroadbandDismissListener(Broadband broadband, AlertDialog alertDialog) {
        this.broadband = broadband;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed first so the dialog is not left attached to the finishing activity.
        dialog.dismiss();
        broadband.finish();
    }
}
