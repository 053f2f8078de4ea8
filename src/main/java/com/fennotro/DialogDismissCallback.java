package com.fennotro;

/**
 * Callback whose only action is dialog.a(), the same as ActionDismissCallback.
 */
public final class DialogDismissCallback implements le.c_2.a_2 {

    @Override
    public final void a(le.c_2 dialog) {
        dialog.a();
    }
}
