/*
 * Cancel button of the delete-address dialog: it only closes the dialog.
 */
package com.fennotro.ecommerce;

import dialog.ActionHost;

public final class CancelDeleteListener implements ActionHost.DialogButtonListener {

    @Override
    public void onClick(ActionHost actionHost) {
        actionHost.dismiss();
    }
}
