/*
 * Dialog button listener that only closes the dialog it was pressed in.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import dialog.ActionHost;

public final class DismissDialogListener implements ActionHost.DialogButtonListener {

    @Override
    public final void onClick(ActionHost actionHost) {
        actionHost.dismiss();
    }
}
