/*
 * A dialog button listener whose click only dismisses the dialog it receives.
 */
package com.fennotro.money_transfer.aeps;

import dialog.ActionHost;

public final class DismissListener implements ActionHost.DialogButtonListener {
    @Override
    public void onClick(ActionHost dialog) {
        dialog.dismiss();
    }
}
