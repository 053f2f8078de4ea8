/*
 * Logs a failed task's exception stack trace and does nothing else.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnFailureListener;

public final class CustomerRegistrationFailureListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }
}
