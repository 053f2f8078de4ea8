package com.fennotro;

import dialog.ActionHost;
import com.fennotro.data.AppUtils;

/**
 * On EnterPIN, calls dialog.dismiss() and then logs the user out.
 */
public final class EnterPinCallback implements ActionHost.DialogButtonListener {

    public final EnterPIN pinScreen;

    public EnterPinCallback(EnterPIN pinScreen) {
        this.pinScreen = pinScreen;
    }

    @Override
    public final void onClick(ActionHost dialog) {
        dialog.dismiss();
        AppUtils.logout(pinScreen);
    }
}
