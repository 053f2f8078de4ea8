/*
 * Button handler that only dismisses its dialog, used on ProfileUpdateResponseListener's
 * decryption-error dialog.
 */
package com.fennotro.profile;

import dialog.ActionHost;

public final class EKYCDecryptionCancelListener implements ActionHost.DialogButtonListener {
    @Override
    public final void onClick(ActionHost actionHost) {
        actionHost.dismiss();
    }
}
