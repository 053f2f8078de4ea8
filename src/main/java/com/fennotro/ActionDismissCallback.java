package com.fennotro;

import dialog.ActionHost;

/**
 * Callback whose only action is dialog.dismiss().
 */
public final class ActionDismissCallback implements ActionHost.DialogButtonListener {

    @Override
    public final void onClick(ActionHost dialog) {
        dialog.dismiss();
    }
}
