package com.fennotro;

/**
 * Calls dialog.a() and then makes the call below for the notification permission.
 */
public final class HomeNotificationPermissionCallback implements le.c_2.a_2 {

    public final HomeActivity activity;

    public HomeNotificationPermissionCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(le.c_2 dialog) {
        dialog.a();
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (API 33) onward.
        String[] permissions = {"android.permission.POST_NOTIFICATIONS"};
        x.b_2.c(
                999,
                activity,
                permissions
        );
    }
}
