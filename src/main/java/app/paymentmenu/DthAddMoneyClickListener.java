package app.paymentmenu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.b_2;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.AddMoney;

/**
 * Dismisses the dialog before opening AddMoney, so it is gone when the user comes back to
 * DTHActivity.
 */
public final class DthAddMoneyClickListener implements View.OnClickListener {
    public final DTHActivity activity;
    public final b_2 dialog;

    public DthAddMoneyClickListener(DTHActivity activity, b_2 dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, AddMoney.class));
    }
}
