/*
 * Dialog button handler that cancels the dialog it is attached to; OperatorMenuListener uses it as
 * the amount dialog's negative button.
 */
package com.fennotro.services;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnClickListener {
    public CancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
