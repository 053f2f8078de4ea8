package com.fennotro;

public final class DismissListener implements le.c_2.a_2 {
    @Override
    public void a(le.c_2 dialog) {
        dialog.a();
    }
}
