/*
 * Button listener that dismisses the dialog it belongs to when pressed.
 */
package com.fennotro.profile;

import dialog.ActionHost;

public final class OkDialogListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost host) {
        host.dismiss();
    }
}
