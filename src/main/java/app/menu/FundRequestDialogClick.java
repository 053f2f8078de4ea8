/*
 * Click handler for an option in a dialog over MoneyTransferAEPS. It closes the dialog and opens
 * FundRequest without the isDMT extra that FundRequestDmtClick adds.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.FundRequest;

public final class FundRequestDialogClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    public FundRequestDialogClick(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Closing the dialog first keeps it from still showing when the user returns.
        dialog.dismiss();
        Intent intent = new Intent(activity, FundRequest.class);
        activity.startActivity(intent);
    }
}
