package com.fennotro.profile;

import le.c_2;

/**
 * Cancel action of the profile error dialog; it only calls a() on the host.
 */
public final class ProfileErrorCancelListener implements c_2.a_2 {
    @Override
    public final void a(c_2 actionHost) {
        actionHost.a();
    }
}
