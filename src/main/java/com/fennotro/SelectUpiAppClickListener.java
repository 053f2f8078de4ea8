/*
 * Closes the given AlertDialog and then opens the SelectUPIApp screen on click, with HomeActivity
 * as the context for the Intent.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.wallet.SelectUPIApp;

public final class SelectUpiAppClickListener implements View.OnClickListener {

    public final HomeActivity activity;
    public final AlertDialog dialog;

    public SelectUpiAppClickListener(HomeActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first; otherwise it would still be showing over HomeActivity
        // when the user returns.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, SelectUPIApp.class));
    }
}
