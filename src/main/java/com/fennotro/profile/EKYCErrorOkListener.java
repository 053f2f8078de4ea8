package com.fennotro.profile;

import le.c_2;

/**
 * OK action of the eKYC error dialog; it only calls a() on the host.
 */
public final class EKYCErrorOkListener implements c_2.a_2 {
    @Override
    public final void a(c_2 actionHost) {
        actionHost.a();
    }
}
