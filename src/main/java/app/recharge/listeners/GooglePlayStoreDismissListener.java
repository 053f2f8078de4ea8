/*
 * Closes the dialog and then finishes the GooglePlayStore activity, so one tap both removes the
 * prompt and leaves the screen.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.GooglePlayStore;

public final class GooglePlayStoreDismissListener implements View.OnClickListener {

    private final GooglePlayStore store;
    private final AlertDialog dialog;

    public GooglePlayStoreDismissListener(GooglePlayStore store, AlertDialog dialog) {
        this.store = store;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog's window is closed before the activity that owns it finishes.
        dialog.dismiss();
        store.finish();
    }
}
