/*
 * Click handler for an option in a dialog over MoneyTransferAEPS. It closes the dialog, then opens
 * InternalPaymentTransfer with a source and a destination wallet code taken from
 * ReportStatusCodes.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.ReportStatusCodes;
import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS;

public final class InternalTransferAToBClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    public InternalTransferAToBClick(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, InternalPaymentTransfer.class);
        // from_wallet gets STATUS_ONE and to_wallet gets STATUS_TWO; InternalTransferBToAClick
        // passes the same pair swapped.
        intent.putExtra("from_wallet", ReportStatusCodes.STATUS_ONE);
        intent.putExtra("to_wallet", ReportStatusCodes.STATUS_TWO);
        activity.startActivity(intent);
    }
}
