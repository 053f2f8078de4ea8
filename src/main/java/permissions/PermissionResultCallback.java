package permissions;

import androidx.activity.result.ActivityResultCallback;

import com.fennotro.HomeActivity;

/**
 * The answer to HomeActivity's notification permission request. Nothing depends on it: without
 * the permission the notifications are simply not shown.
 */
public final class PermissionResultCallback implements ActivityResultCallback<Boolean> {
    public final HomeActivity activity;

    public PermissionResultCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Boolean granted) {
    }
}
