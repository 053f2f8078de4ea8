/*
 * Dialog button handler that only dismisses the dialog it belongs to.
 */
package com.fennotro;

import dialog.ActionHost;
import dialog.ActionHost.DialogButtonListener;

public final class CancelDialogListener implements DialogButtonListener {
    @Override
    public final void onClick(ActionHost host) {
        host.dismiss();
    }
}
