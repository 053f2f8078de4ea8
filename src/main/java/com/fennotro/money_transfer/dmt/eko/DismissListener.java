/*
 * Closes the dialog it is attached to when the user clicks its button.
 */
package com.fennotro.money_transfer.dmt.eko;

import dialog.ActionHost;

public final class DismissListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost dialogPro) {
        dialogPro.dismiss();
    }
}
