package app.ui.listeners;

import android.view.View;

import androidx.appcompat.app.b_2;

/**
 * Only closes the dialog; the screen behind it stays open.
 */
public final class DialogDismissClickListener implements View.OnClickListener {

    public final b_2 dialog;

    public DialogDismissClickListener(b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
