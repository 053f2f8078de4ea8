package app.menu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.payment_gateway.razorpay.AddMoneyPG;

/**
 * Closes the dialog, then opens AddMoneyPG from the razorpay package; it differs from
 * AddMoneyDialogClick only in the target activity.
 */
public final class AddMoneyPgDialogClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;
    public final b_2 dialog;

    public AddMoneyPgDialogClick(MoneyTransferAEPS activity, b_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyPG.class);
        activity.startActivity(intent);
    }
}
