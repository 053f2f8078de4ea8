/*
 * Click handler for an option in a dialog over MoneyTransferAEPS. It closes the dialog, then opens
 * the CollectPayRequest screen with no extras.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.CollectPayRequest;

public final class CollectPayRequestDialogClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    public CollectPayRequestDialogClick(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dismiss comes first so the menu dialog is not left open under or after the new
        // screen.
        dialog.dismiss();
        Intent intent = new Intent(activity, CollectPayRequest.class);
        activity.startActivity(intent);
    }
}
