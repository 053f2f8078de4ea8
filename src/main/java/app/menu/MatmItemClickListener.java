/*
 * Handles a click on one micro-ATM grid tile by comparing the tile's title with three localized
 * strings and starting the matching screen. The strings are read from the activity at click time,
 * so a title must equal one of them exactly in the current locale.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennotro.bvmpe.R;
import com.fennotro.data.MenuItem2;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.matm.MATMTransactionHistory;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;

/**
 * One tile of the micro-ATM grid of MoneyTransferAEPS3 or MoneyTransferAEPSNew, routed by its
 * title: the micro-ATM menu, its transaction history or the AePS wallet summary.
 */
public final class MatmItemClickListener implements View.OnClickListener {
    public final Activity activity;
    public final MenuItem2 item;

    public MatmItemClickListener(Activity activity, MenuItem2 item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // The titles are checked in order and the first equal one wins. A title that matches none
        // of the three does nothing.
        if (item.title.equals(activity.getString(R.string.micro_atm))) {
            activity.startActivity(new Intent(activity, MATMMenu.class));
        } else if (item.title.equals(activity.getString(R.string.transaction_history))) {
            activity.startActivity(new Intent(activity, MATMTransactionHistory.class));
        } else if (item.title.equals(activity.getString(R.string.wallet_summary))) {
            activity.startActivity(new Intent(activity, AEPSWalletSummary.class));
        }
    }
}
