/*
 * Handles a failed task by printing the exception's stack trace, with no retry and no notice to
 * the user.
 */
package app.recharge.ui;

import com.google.android.gms.tasks.OnFailureListener;

public final class ImageLoadFailureLogger implements OnFailureListener {

    public ImageLoadFailureLogger() {
    }

    @Override
    public final void onFailure(Exception e) {
        e.printStackTrace();
    }
}
