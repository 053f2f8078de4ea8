/*
 * Cancel-button action for the dialog shown when an edit-member response cannot be decrypted;
 * clicking it only dismisses that dialog.
 */
package com.fennotro.other_services;

import dialog.ActionHost;

public final class DecryptErrorCancelAction implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost actionHost) {
        actionHost.dismiss();
    }
}
