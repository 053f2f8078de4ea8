package app.menu;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.data.ModeType;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.SettlementTransfer;

/**
 * Closes the settlement dialog, then opens SettlementTransfer to the recharge wallet
 * (ModeType.MODE_ONE).
 */
public final class NewSettlementAClick implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final AlertDialog dialog;

    public NewSettlementAClick(MoneyTransferAEPSNew activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent(activity, SettlementTransfer.class);
        intent.putExtra("SettlementType", ModeType.MODE_ONE);
        activity.startActivity(intent);
    }
}
