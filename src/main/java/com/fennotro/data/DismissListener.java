/*
 * Click handler that dismisses the AlertDialog it was built with and does nothing else.
 */
package com.fennotro.data;

import android.view.View;

public final class DismissListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissListener(Application application, androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
