/*
 * Click handler for an option in a dialog over MoneyTransferAEPS. It closes the dialog and opens
 * AddMoneyICICI, and differs from AddMoneyDialogClick only in that target screen.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.wallet.AddMoneyICICI;

public final class AddMoneyIciciDialogClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final AlertDialog dialog;

    public AddMoneyIciciDialogClick(MoneyTransferAEPS activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing first means the menu is gone when the user comes back from AddMoneyICICI.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyICICI.class);
        activity.startActivity(intent);
    }
}
