/*
 * Keeps the activity given at construction and, on each click, starts the transaction history
 * screen from it with a bare Intent carrying no extras.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;

/**
 * Opens AEPSTransactionHistory from MoneyTransferAEPS or MoneyTransferAEPS2.
 */
public final class AepsHistoryClick implements View.OnClickListener {
    public final Activity activity;

    public AepsHistoryClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, AEPSTransactionHistory.class);
        activity.startActivity(intent);
    }
}
