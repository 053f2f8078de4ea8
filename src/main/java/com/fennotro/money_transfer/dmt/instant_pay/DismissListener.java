/*
 * Button listener that only dismisses its dialog; it serves as the no option of the transfer
 * confirmation.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import dialog.ActionHost;

public final class DismissListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost dialog) {
        dialog.dismiss();
    }
}
