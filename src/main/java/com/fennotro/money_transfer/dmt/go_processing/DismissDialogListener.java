/*
 * Dialog button handler that only dismisses its dialog, as the confirm dialog's No button does.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import dialog.ActionHost;

public final class DismissDialogListener implements ActionHost.DialogButtonListener {
    @Override
    public void onClick(ActionHost DialogHost) {
        DialogHost.dismiss();
    }
}
