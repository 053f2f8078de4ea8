package com.fennotro;

import com.fennotro.data.AppUtils;

/**
 * On EnterPIN, calls dialog.a() and then logs the user out.
 */
public final class EnterPinCallback implements le.c_2.a_2 {

    public final EnterPIN pinScreen;

    public EnterPinCallback(EnterPIN pinScreen) {
        this.pinScreen = pinScreen;
    }

    @Override
    public final void a(le.c_2 dialog) {
        dialog.a();
        AppUtils.logout(pinScreen);
    }
}
