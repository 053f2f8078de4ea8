/*
 * Click handler for an option in a dialog over any Activity. It closes the dialog and opens
 * SettlementTransfer with SettlementType set to ModeType.MODE_ONE.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.ModeType;
import android.app.Activity;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

public final class SettlementTransferClick implements View.OnClickListener {
    public final Activity activity;
    public final AlertDialog dialog;

    public SettlementTransferClick(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, SettlementTransfer.class);
        // SettlementTransferAltClick uses the same key with MODE_TWO; the target screen is the
        // same in both.
        intent.putExtra("SettlementType", ModeType.MODE_ONE);
        activity.startActivity(intent);
    }
}
