package app.menu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.bvmpe.R;
import com.fennotro.money_transfer.MoneyTransferAEPS2;

/**
 * The AePS settlement tile of MoneyTransferAEPS2: the settlement choices (to the recharge wallet,
 * to the DMT wallet, to a bank, which is not offered yet).
 */
public final class Aeps2SettlementMenuClick implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public Aeps2SettlementMenuClick(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        View view = LayoutInflater.from(activity).inflate(R.layout.settlement_menu, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        view.findViewById(R.id.recharge_layout).setOnClickListener(new SettlementTransferClick(activity, dialog));
        view.findViewById(R.id.dmt_layout).setOnClickListener(new SettlementTransferAltClick(activity, dialog));
        view.findViewById(R.id.bank_layout).setOnClickListener(new ComingSoonToastClick(activity, dialog));
    }
}
