/*
 * Button listener that only dismisses its dialog; EditPackage uses it for the No answer when
 * leaving with unsaved edits.
 */
package com.fennotro.other_services.create_package;

import dialog.ActionHost;

public final class DialogDismissListener implements ActionHost.DialogButtonListener {
    @Override
    public void onClick(ActionHost host) {
        host.dismiss();
    }
}
