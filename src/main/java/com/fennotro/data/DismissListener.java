package com.fennotro.data;

import android.view.View;

/**
 * Only dismisses the dialog; the activity is left as it is.
 */
public final class DismissListener implements View.OnClickListener {
    public final androidx.appcompat.app.b_2 dialog;

    public DismissListener(Application application, androidx.appcompat.app.b_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
