package com.fennotro;

import android.content.IntentSender;

/**
 * Expects an s7.a_2 in onSuccess; any other type fails the cast.
 */
public final class HomeUpdateSuccessListener implements c8.c_2 {

    public final HomeActivity activity;

    public HomeUpdateSuccessListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object o) {
        s7.a_2 result = (s7.a_2) o;
        boolean updateAvailable = result.a == 2;
        // Both the updateAvailable check and a non-null result.a(...) are required before the call
        // below.
        if (updateAvailable && result.a(s7.c_2.c(1)) != null) {
            try {
                activity.appUpdateManager.e(result, 1, activity, 2);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }
}
