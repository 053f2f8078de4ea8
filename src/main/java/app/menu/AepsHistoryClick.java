package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;

/**
 * Opens AEPSTransactionHistory from MoneyTransferAEPS.
 */
public final class AepsHistoryClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AepsHistoryClick(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, AEPSTransactionHistory.class);
        activity.startActivity(intent);
    }
}
