/*
 * Each instance holds the grid screen and one MenuItem2, of which only the title is read; a click
 * compares that title with five string resources in turn and starts the matching screen with no
 * extras.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.bvmpe.R;
import com.fennotro.data.MenuItem2;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;

/**
 * One tile of MoneyTransferAEPS3's AePS grid, routed by its title: either provider's AePS menu, the
 * settlement, the AePS transaction history or wallet summary.
 */
public final class AepsItemClickListener implements View.OnClickListener {
    public final MoneyTransferAEPS3 activity;
    public final MenuItem2 item;

    public AepsItemClickListener(MoneyTransferAEPS3 activity, MenuItem2 item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // Strings are resolved at click time, so the item titles must come from the same resources
        // in the current locale; the first equal title wins, and a title matching none of the five
        // does nothing.
        if (item.title.equals(activity.getString(R.string.bank_1_AEPS))) {
            activity.startActivity(new Intent(activity, AEPSMenu.class));
        } else if (item.title.equals(activity.getString(R.string.settlement))) {
            activity.startActivity(new Intent(activity, AEPSSettlement.class));
        } else if (item.title.equals(activity.getString(R.string.bank_2_AEPS))) {
            activity.startActivity(new Intent(activity, TeldevikAEPSMenu.class));
        } else if (item.title.equals(activity.getString(R.string.transaction_history))) {
            activity.startActivity(new Intent(activity, AEPSTransactionHistory.class));
        } else if (item.title.equals(activity.getString(R.string.wallet_summary))) {
            activity.startActivity(new Intent(activity, AEPSWalletSummary.class));
        }
    }
}
