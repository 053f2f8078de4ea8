/*
 * Requests the POST_NOTIFICATIONS runtime permission from HomeActivity once the prompt dialog has
 * closed.
 */
package com.fennotro;

import androidx.core.app.ActivityCompat;
import dialog.ActionHost;

/**
 * Calls dialog.dismiss() and then makes the call below for the notification permission.
 */
public final class HomeNotificationPermissionCallback implements ActionHost.DialogButtonListener {

    public final HomeActivity activity;

    public HomeNotificationPermissionCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(ActionHost dialog) {
        dialog.dismiss();
        String[] permissions = {"android.permission.POST_NOTIFICATIONS"};
        // The answer arrives in HomeActivity's onRequestPermissionsResult with request code 999,
        // and that handler has to check for this code.
        ActivityCompat.requestPermissions(activity, permissions, 999);
    }
}
