/*
 * Dialog button handler that just dismisses the host dialog on click.
 */
package com.fennotro.profile;

import dialog.ActionHost;

public final class CancelErrorDialogListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost host) {
        host.dismiss();
    }
}
