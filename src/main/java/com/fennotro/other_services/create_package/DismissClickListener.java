/*
 * Dialog button listener that only dismisses its dialog, used for the no button.
 */
package com.fennotro.other_services.create_package;

import dialog.ActionHost;

public final class DismissClickListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost dialog) {
        dialog.dismiss();
    }
}
