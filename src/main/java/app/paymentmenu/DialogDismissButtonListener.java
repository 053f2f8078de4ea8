package app.paymentmenu;

import android.view.View;

import androidx.appcompat.app.b_2;

/**
 * Only closes the dialog it was built with.
 */
public final class DialogDismissButtonListener implements View.OnClickListener {
    public final b_2 dialog;

    public DialogDismissButtonListener(b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
