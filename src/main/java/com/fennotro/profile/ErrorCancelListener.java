/*
 * Dialog button handler whose click just dismisses its host dialog.
 */
package com.fennotro.profile;

import dialog.ActionHost;

public final class ErrorCancelListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost host) {
        host.dismiss();
    }
}
