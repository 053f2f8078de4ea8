/*
 * Dialog button action that only dismisses the dialog it is clicked in.
 */
package com.fennotro.money_transfer;

import dialog.ActionHost;

public final class DismissDialogListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost actionHost) {
        actionHost.dismiss();
    }
}
