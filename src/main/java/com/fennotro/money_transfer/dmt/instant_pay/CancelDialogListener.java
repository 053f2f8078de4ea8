/*
 * Handles a dialog button by dismissing that dialog, with no other effect.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import dialog.ActionHost;

public final class CancelDialogListener implements ActionHost.DialogButtonListener {
    @Override
    public void onClick(ActionHost cancelDialog) {
        cancelDialog.dismiss();
    }
}
