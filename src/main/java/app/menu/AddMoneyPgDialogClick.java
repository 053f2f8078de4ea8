/*
 * Click handler for an option in a dialog over MoneyTransferAEPS. It closes the dialog and opens
 * the AddMoneyPG screen from the payment gateway package.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.payment_gateway.razorpay.AddMoneyPG;

public final class AddMoneyPgDialogClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    public AddMoneyPgDialogClick(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is dismissed before startActivity so it is not still showing when this
        // activity resumes.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyPG.class);
        activity.startActivity(intent);
    }
}
