/*
 * Closes the dialog when its OK button is pressed; no other action follows.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import dialog.ActionHost;

public class OkDialogListener implements ActionHost.DialogButtonListener {
    @Override
    public void onClick(ActionHost dialog) {
        dialog.dismiss();
    }
}
