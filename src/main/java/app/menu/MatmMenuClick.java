package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.bvmpe.R;
import com.fennotro.data.MenuItem2;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.matm.MATMTransactionHistory;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;

/**
 * One tile of MoneyTransferAEPSNew's micro-ATM grid, routed by its title: the micro-ATM menu, its transaction history or the AePS wallet summary.
 */
public final class MatmMenuClick implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final MenuItem2 item;

    public MatmMenuClick(MoneyTransferAEPSNew activity, MenuItem2 item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (item.title.equals(activity.getString(R.string.micro_atm))) {
            activity.startActivity(new Intent(activity, MATMMenu.class));
        } else if (item.title.equals(activity.getString(R.string.transaction_history))) {
            activity.startActivity(new Intent(activity, MATMTransactionHistory.class));
        } else if (item.title.equals(activity.getString(R.string.wallet_summary))) {
            activity.startActivity(new Intent(activity, AEPSWalletSummary.class));
        }
    }
}
