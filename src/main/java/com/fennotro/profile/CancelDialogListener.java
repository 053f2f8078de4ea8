/*
 * Dialog button handler that closes its hosting dialog when the button is clicked.
 */
package com.fennotro.profile;

import dialog.ActionHost;

public final class CancelDialogListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost host) {
        host.dismiss();
    }
}
