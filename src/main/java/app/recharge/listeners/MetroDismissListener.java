/*
 * Closes the dialog and then finishes the Metro activity, so one tap removes the prompt and leaves
 * the screen.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.Metro;

public final class MetroDismissListener implements View.OnClickListener {

    private final Metro metro;
    private final AlertDialog dialog;

    public MetroDismissListener(Metro metro, AlertDialog dialog) {
        this.metro = metro;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog's window is closed before its owning activity finishes.
        dialog.dismiss();
        metro.finish();
    }
}
