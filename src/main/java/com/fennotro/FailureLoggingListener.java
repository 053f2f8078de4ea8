package com.fennotro;

/**
 * Prints a failed task's exception and does nothing else with it.
 */
public final class FailureLoggingListener implements c8.b_2 {
    @Override
    public final void f(Exception e) {
        e.printStackTrace();
    }
}
