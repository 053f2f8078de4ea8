package menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

/**
 * Opens DMTTransactionHistory from MoneyTransfer.
 */
public final class TransactionHistoryClick implements View.OnClickListener {
    public final MoneyTransfer activity;

    public TransactionHistoryClick(MoneyTransfer activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, DMTTransactionHistory.class);
        activity.startActivity(intent);
    }
}
