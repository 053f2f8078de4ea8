/*
 * Click handler for a dialog button that only dismisses its host.
 */
package com.fennotro.profile;

import dialog.ActionHost;

public final class OkErrorDialogListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost host) {
        host.dismiss();
    }
}
