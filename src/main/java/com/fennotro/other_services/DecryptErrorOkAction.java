/*
 * OK-button action for the decryption-error dialog; clicking it only dismisses the dialog, the
 * same as the cancel action.
 */
package com.fennotro.other_services;

import dialog.ActionHost;

public final class DecryptErrorOkAction implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost actionHost) {
        actionHost.dismiss();
    }
}
