package com.fennotro.money_transfer.aeps.teldevik;

import dialogs.ActionHost;

/**
 * Closes the error dialog's cancel choice without any further action.
 */
public class CancelDialogListener implements ActionHost.DialogButtonListener {
    @Override
    public void onDialogClick(ActionHost dialog) {
        dialog.dismiss();
    }
}
