package com.fennotro.money_transfer.dmt.teldevik;

import dialog.ActionHost;

/**
 * The No button's action: it closes the dialog and does nothing else.
 */
public final class TeldevikMoneyTransfer$DismissListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost action) {
        action.dismiss();
    }
}
