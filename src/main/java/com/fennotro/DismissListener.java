/*
 * Dialog button handler that only dismisses the dialog it was clicked in.
 */
package com.fennotro;

import dialog.ActionHost;

public final class DismissListener implements ActionHost.DialogButtonListener {
    @Override
    public void onClick(ActionHost dialog) {
        dialog.dismiss();
    }
}
