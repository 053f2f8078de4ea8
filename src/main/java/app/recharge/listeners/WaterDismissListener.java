/*
 * Closes the dialog and finishes the Water activity when clicked.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.Water;

public final class WaterDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Water water;

    public WaterDismissListener(Water water, AlertDialog alertDialog) {
        this.water = water;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissing first keeps the dialog from outliving the activity.
        dialog.dismiss();
        water.finish();
    }
}
