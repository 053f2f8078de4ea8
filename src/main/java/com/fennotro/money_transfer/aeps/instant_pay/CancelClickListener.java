/*
 * Dialog button listener that only dismisses the dialog it is attached to.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import dialog.ActionHost;

public final class CancelClickListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost dialog) {
        dialog.dismiss();
    }
}
