/*
 * Prints a failed Play Services task's stack trace and otherwise ignores the failure.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnFailureListener;

public final class FailureLoggingListener implements OnFailureListener {
    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }
}
