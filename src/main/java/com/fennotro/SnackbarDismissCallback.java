package com.fennotro;

/**
 * Does only what DialogDismissCallback does: call dialog.a().
 */
public final class SnackbarDismissCallback implements le.c_2.a_2 {

    @Override
    public final void a(le.c_2 dialog) {
        dialog.a();
    }
}
