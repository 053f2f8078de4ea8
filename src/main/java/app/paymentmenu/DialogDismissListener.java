package app.paymentmenu;

import android.view.View;

import androidx.appcompat.app.b_2;

/**
 * Only closes the dialog. No screen is started or finished.
 */
public final class DialogDismissListener implements View.OnClickListener {
    public final b_2 dialog;

    public DialogDismissListener(b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
