package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;

/**
 * Opens AEPSTransactionHistory from MoneyTransferAEPS2.
 */
public final class Aeps2HistoryClick implements View.OnClickListener {
    public final MoneyTransferAEPS2 activity;

    public Aeps2HistoryClick(MoneyTransferAEPS2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, AEPSTransactionHistory.class);
        activity.startActivity(intent);
    }
}
