package com.fennotro;

import dialog.ActionHost;

/**
 * Callback whose only action is dialog.dismiss(), the same as ActionDismissCallback.
 */
public final class DialogDismissCallback implements ActionHost.DialogButtonListener {

    @Override
    public final void onClick(ActionHost dialog) {
        dialog.dismiss();
    }
}
