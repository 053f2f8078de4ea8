/*
 * OK-button action for the dialog that lists the server's edit-member errors; clicking it only
 * dismisses the dialog.
 */
package com.fennotro.other_services;

import dialog.ActionHost;

public final class EditMemberOkAction implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost actionHost) {
        actionHost.dismiss();
    }
}
