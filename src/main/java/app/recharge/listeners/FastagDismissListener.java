package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.more_services.Fastag;

/**
 * Closes the dialog, then finishes the Fastag screen, so the click leaves that screen.
 */
public final class FastagDismissListener implements View.OnClickListener {
    public final Fastag fastag;
    public final b_2 dialog;

    public FastagDismissListener(Fastag fastag, b_2 alertDialog) {
        this.fastag = fastag;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        this.fastag.finish();
    }
}
