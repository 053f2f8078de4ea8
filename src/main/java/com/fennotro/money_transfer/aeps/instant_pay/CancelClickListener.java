package com.fennotro.money_transfer.aeps.instant_pay;

import le.c_2;

/**
 * No-button handler for the transfer confirmation; it never opens the PIN screen.
 */
public final class CancelClickListener implements c_2.a_2 {
    @Override
    public final void a(c_2 dialog) {
        dialog.a();
    }
}
