/*
 * Dialog button handler that just dismisses the clicked ActionHost and does nothing else.
 */
package com.fennotro.data;

import dialog.ActionHost;

public final class RetryTaskListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost actionHost) {
        actionHost.dismiss();
    }
}
