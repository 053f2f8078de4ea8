/*
 * Click handler for an option in a dialog shown over MoneyTransferAEPS. It closes that dialog and
 * then opens the AddMoney screen from the same activity.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.AddMoney;

public final class AddMoneyDialogClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    public AddMoneyDialogClick(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The dialog is closed before navigation so it is not still showing when the user returns
        // to this activity.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoney.class);
        activity.startActivity(intent);
    }
}
