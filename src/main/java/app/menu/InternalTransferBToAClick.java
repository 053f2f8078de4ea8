/*
 * Click handler for an option in a dialog over MoneyTransferAEPS. It closes the dialog and opens
 * InternalPaymentTransfer with from_wallet set to STATUS_TWO and to_wallet set to STATUS_ONE.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.ReportStatusCodes;
import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS;

public final class InternalTransferBToAClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    public InternalTransferBToAClick(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, InternalPaymentTransfer.class);
        // These are the two codes from InternalTransferAToBClick in reverse order, so the transfer
        // runs the other way.
        intent.putExtra("from_wallet", ReportStatusCodes.STATUS_TWO);
        intent.putExtra("to_wallet", ReportStatusCodes.STATUS_ONE);
        activity.startActivity(intent);
    }
}
