/*
 * Closes the given AlertDialog and then opens the AddMoneyICICI screen when the bound view is
 * clicked, with HomeActivity as the context for the Intent.
 */
package com.fennotro;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.wallet.AddMoneyICICI;

public final class AddMoneyIciciClickListener implements View.OnClickListener {

    public final HomeActivity activity;
    public final AlertDialog dialog;

    public AddMoneyIciciClickListener(HomeActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first; otherwise it would still be showing over HomeActivity
        // when the user returns.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, AddMoneyICICI.class));
    }
}
