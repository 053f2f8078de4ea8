/*
 * Closes the dialog and finishes the Fastag activity on click.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.Fastag;

public final class FastagDismissListener implements View.OnClickListener {
    public final Fastag fastag;
    public final AlertDialog dialog;

    public FastagDismissListener(Fastag fastag, AlertDialog alertDialog) {
        this.fastag = fastag;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissed before finish() so the dialog does not outlive its activity.
        dialog.dismiss();
        this.fastag.finish();
    }
}
