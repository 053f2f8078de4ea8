package com.fennotro;

import dialog.ActionHost;

/**
 * Does only what DialogDismissCallback does: call dialog.dismiss().
 */
public final class SnackbarDismissCallback implements ActionHost.DialogButtonListener {

    @Override
    public final void onClick(ActionHost dialog) {
        dialog.dismiss();
    }
}
