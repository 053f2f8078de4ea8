/*
 * Closes the fingerprint-enrollment dialog from its No button, so no settings screen is opened.
 */
package com.fennotro;

import dialog.ActionHost;

public final class EnrollDialogNoListener implements ActionHost.DialogButtonListener {

    @Override
    public final void onClick(ActionHost dialog) {
        dialog.dismiss();
    }
}
