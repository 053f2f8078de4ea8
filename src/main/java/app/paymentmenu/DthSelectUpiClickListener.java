/*
 * Handles a tap on a dialog over the DTH activity by closing that dialog, then opening the
 * SelectUPIApp screen from the same activity.
 */
package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.SelectUPIApp;

public final class DthSelectUpiClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final AlertDialog dialog;

    public DthSelectUpiClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dismiss comes before the launch so the dialog is gone when the user returns to the
        // DTH screen.
        dialog.dismiss();
        activity.startActivity(new Intent(activity, SelectUPIApp.class));
    }
}
