package com.fennotro.money_transfer.dmt.instant_pay;

import le.c_2;

/**
 * Listener for the "No" button of the transfer confirmation dialog.
 */
public final class DismissListener implements c_2.a_2 {
    @Override
    public final void a(c_2 dialog) {
        dialog.a();
    }
}
