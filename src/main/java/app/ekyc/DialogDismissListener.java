package app.ekyc;

import android.view.View;

import androidx.appcompat.app.b_2;

public final class DialogDismissListener implements View.OnClickListener {

    public final b_2 dialog;

    public DialogDismissListener(b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Any click dismisses the held dialog; the clicked View is ignored.
        dialog.dismiss();
    }
}
