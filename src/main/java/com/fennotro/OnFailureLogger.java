/*
 * Logs the stack trace of a failed Play services task and does nothing else.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnFailureListener;

public final class OnFailureLogger implements OnFailureListener {

    @Override
    public final void onFailure(Exception exc) {
        exc.printStackTrace();
    }
}
