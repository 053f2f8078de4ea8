/*
 * Button handler that only dismisses its dialog, used on Profile1UpdateResponseListener's
 * error-list dialog.
 */
package com.fennotro.profile;

import dialog.ActionHost;

public final class ProfileErrorOkListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost actionHost) {
        actionHost.dismiss();
    }
}
