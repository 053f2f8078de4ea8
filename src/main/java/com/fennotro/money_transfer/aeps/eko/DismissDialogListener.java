/*
 * Gives a dialog button the behaviour of simply closing the dialog it belongs to.
 */
package com.fennotro.money_transfer.aeps.eko;

import dialog.ActionHost;

public final class DismissDialogListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost dialogHost) {
        dialogHost.dismiss();
    }
}
