package com.fennotro.profile;

import le.c_2;

/**
 * OK action of the profile error dialog; it only calls a() on the host.
 */
public final class ProfileErrorOkListener implements c_2.a_2 {
    @Override
    public final void a(c_2 actionHost) {
        actionHost.a();
    }
}
