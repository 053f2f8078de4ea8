package com.fennotro;

/**
 * Callback whose only action is dialog.a().
 */
public final class ActionDismissCallback implements le.c_2.a_2 {

    @Override
    public final void a(le.c_2 dialog) {
        dialog.a();
    }
}
