/*
 * Button handler that only dismisses its dialog, used on Profile1UpdateResponseListener's
 * decryption-error dialog.
 */
package com.fennotro.profile;

import dialog.ActionHost;

public final class ProfileDecryptionCancelListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost actionHost) {
        actionHost.dismiss();
    }
}
