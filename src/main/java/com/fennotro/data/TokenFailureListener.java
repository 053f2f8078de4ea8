package com.fennotro.data;

public final class TokenFailureListener implements m6.d_2 {
    @Override
    public final void f(Exception e) {
        // Only logs the failure. No navigation or retry follows from here.
        e.printStackTrace();
    }
}
