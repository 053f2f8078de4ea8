/*
 * Button listener that only dismisses its dialog; EditPackage uses it for the No answer to the
 * update prompt.
 */
package com.fennotro.other_services.create_package;

import dialog.ActionHost;

public final class DialogDismissOnNoListener implements ActionHost.DialogButtonListener {
    @Override
    public void onClick(ActionHost host) {
        host.dismiss();
    }
}
