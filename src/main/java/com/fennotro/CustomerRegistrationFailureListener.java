package com.fennotro;

public final class CustomerRegistrationFailureListener implements m6.d_2 {
    @Override
    public final void f(Exception e) {
        e.printStackTrace();
    }
}
