/*
 * Holds the dialog it was built with and closes that dialog whenever the view it is attached to is
 * clicked.
 */
package app.paymentmenu;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogDismissButtonListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DialogDismissButtonListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
