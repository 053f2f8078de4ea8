/*
 * Inspects the Play Core AppUpdateInfo passed in. When an immediate update is both available and
 * allowed, it starts the update flow from HomeActivity with request code 2.
 */
package com.fennotro;

import android.content.IntentSender;

/**
 * Expects an AppUpdateInfo in onSuccess; any other type fails the cast.
 */
public final class HomeUpdateSuccessListener implements com.google.android.gms.tasks.OnSuccessListener {

    public final HomeActivity activity;

    public HomeUpdateSuccessListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object o) {
        com.google.android.play.core.appupdate.AppUpdateInfo result = (com.google.android.play.core.appupdate.AppUpdateInfo) o;
        // 2 is the Play Core value UPDATE_AVAILABLE.
        boolean updateAvailable = result.updateAvailability() == 2;
        // defaultOptions(1) asks about the IMMEDIATE update type, and both checks must hold before
        // the flow starts.
        if (updateAvailable && result.isUpdateTypeAllowed(com.google.android.play.core.appupdate.AppUpdateOptions.defaultOptions(1))) {
            try {
                activity.appUpdateManager.startUpdateFlowForResult(result, 1, activity, 2);

            } catch (IntentSender.SendIntentException e) {
                // If the flow cannot be launched, the stack trace is printed and nothing else
                // happens.
                e.printStackTrace();
            }
        }
    }
}
