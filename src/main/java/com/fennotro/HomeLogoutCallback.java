/*
 * Handles the logout button of an ActionHost dialog on HomeActivity by posting to LOGOUT_URL.
 */
package com.fennotro;

import dialog.ActionHost;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;

import java.util.HashMap;

/**
 * Calls dialog.dismiss(), sends the logout request, then clears the local session.
 */
public final class HomeLogoutCallback implements ActionHost.DialogButtonListener {

    public final HomeActivity activity;

    public HomeLogoutCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(ActionHost dialog) {
        dialog.dismiss();

        // Left empty, so the request sends no fields of its own.
        HashMap<String, String> params = new HashMap<>();

        ApiRequestTask task = new ApiRequestTask(activity, activity, ApiUrls.LOGOUT_URL, params, activity,
                true);
        task.send();

        // Runs as soon as send() returns; nothing here waits for the server's reply before
        // clearing the session.
        AppUtils.logout(activity);
    }
}
