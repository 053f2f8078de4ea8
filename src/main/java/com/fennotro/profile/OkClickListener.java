/*
 * Dialog button handler; on click it only dismisses the host.
 */
package com.fennotro.profile;

import dialog.ActionHost;

public final class OkClickListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost host) {
        host.dismiss();
    }
}
