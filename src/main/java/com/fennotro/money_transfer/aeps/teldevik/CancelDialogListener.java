/*
 * Closes the dialog when its cancel button is pressed, and does nothing else.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import dialog.ActionHost;

public class CancelDialogListener implements ActionHost.DialogButtonListener {
    @Override
    public void onClick(ActionHost dialog) {
        dialog.dismiss();
    }
}
