package com.fennotro;

import dialog.ActionHost;

// Closes the dialog without any further action.
public final class DismissDialogListener implements ActionHost.DialogButtonListener {
    /**
     * Used as the No button of the exit confirmation dialog.
     */
    @Override
    public void onClick(ActionHost host) {
        host.dismiss();
    }
}
