package com.fennotro;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.wallet.AddMoneyICICI;

/**
 * Dismisses the home dialog and opens AddMoneyICICI.
 */
public final class AddMoneyIciciClickListener implements View.OnClickListener {

    public final HomeActivity activity;
    public final b_2 dialog;

    public AddMoneyIciciClickListener(HomeActivity activity, b_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismiss first so the dialog is not still showing when HomeActivity regains focus.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, AddMoneyICICI.class));
    }
}
