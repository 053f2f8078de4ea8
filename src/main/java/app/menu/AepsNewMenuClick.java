/*
 * Built per grid item with its screen; a click matches the item's title against string resources
 * in order, four of them starting a screen and the settlement one calling
 * MoneyTransferAEPSNew.showSettlementMenu instead.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.bvmpe.R;
import com.fennotro.data.MenuItem2;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;

/**
 * One tile of MoneyTransferAEPSNew's AePS grid, routed by its title: either provider's AePS menu,
 * the settlement menu, the AePS transaction history or wallet summary.
 */
public final class AepsNewMenuClick implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final MenuItem2 item;

    public AepsNewMenuClick(MoneyTransferAEPSNew activity, MenuItem2 item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // Titles are compared for exact equality with strings loaded at click time; a title
        // matching none of the five is ignored.
        if (item.title.equals(activity.getString(R.string.aeps_1))) {
            activity.startActivity(new Intent(activity, AEPSMenu.class));
        } else if (item.title.equals(activity.getString(R.string.settlement_1))) {
            // The settlement entry starts no screen of its own: the static helper is called with
            // this activity and false.
            MoneyTransferAEPSNew.showSettlementMenu(activity, false);
        } else if (item.title.equals(activity.getString(R.string.aeps_2))) {
            activity.startActivity(new Intent(activity, TeldevikAEPSMenu.class));
        } else if (item.title.equals(activity.getString(R.string.transaction_history))) {
            activity.startActivity(new Intent(activity, AEPSTransactionHistory.class));
        } else if (item.title.equals(activity.getString(R.string.wallet_summary))) {
            activity.startActivity(new Intent(activity, AEPSWalletSummary.class));
        }
    }
}
