/*
 * Click handler for an option in a dialog over any Activity. It closes the dialog and opens
 * SettlementTransfer with SettlementType set to ModeType.MODE_TWO.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.ModeType;
import android.app.Activity;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

public final class SettlementTransferAltClick implements View.OnClickListener {
    public final Activity activity;
    public final AlertDialog dialog;

    public SettlementTransferAltClick(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, SettlementTransfer.class);
        // The mode value is the only difference from SettlementTransferClick, which passes
        // MODE_ONE under the same key.
        intent.putExtra("SettlementType", ModeType.MODE_TWO);
        activity.startActivity(intent);
    }
}
