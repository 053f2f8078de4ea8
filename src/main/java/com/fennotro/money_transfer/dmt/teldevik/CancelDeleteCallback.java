/*
 * Dialog button handler for the cancel choice of the delete confirmation; it only dismisses the
 * dialog.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import dialog.ActionHost;
import dialog.ActionHost.DialogButtonListener;

public final class CancelDeleteCallback implements DialogButtonListener {
    @Override
    public void onClick(ActionHost dialog) {
        dialog.dismiss();
    }
}
