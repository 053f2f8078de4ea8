/*
 * Click handler for an option in a dialog over MoneyTransferAEPS. It closes the dialog and opens
 * InternalPaymentTransfer with a source and destination wallet code from ReportStatusCodes.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.ReportStatusCodes;
import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS;

public final class InternalTransferCToAClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    public InternalTransferCToAClick(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, InternalPaymentTransfer.class);
        // The source is STATUS_THREE and the destination is STATUS_ONE, the same destination that
        // InternalTransferBToAClick uses.
        intent.putExtra("from_wallet", ReportStatusCodes.STATUS_THREE);
        intent.putExtra("to_wallet", ReportStatusCodes.STATUS_ONE);
        activity.startActivity(intent);
    }
}
