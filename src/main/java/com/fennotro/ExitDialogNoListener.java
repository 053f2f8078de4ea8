/*
 * Closes the exit confirmation dialog from its No button, leaving the user on the PIN screen.
 */
package com.fennotro;

import dialog.ActionHost;

public final class ExitDialogNoListener implements ActionHost.DialogButtonListener {

    @Override
    public final void onClick(ActionHost dialog) {
        dialog.dismiss();
    }
}
