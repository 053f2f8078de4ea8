/*
 * Click handler that opens DMTTransactionHistory from MoneyTransferAEPS. It holds no dialog, so it
 * navigates straight away with nothing to dismiss.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

public final class AepsDmtTransactionHistoryClick implements View.OnClickListener {
    public final MoneyTransferAEPS activity;

    public AepsDmtTransactionHistoryClick(MoneyTransferAEPS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The intent carries only the target class, with no extras.
        Intent intent = new Intent(activity, DMTTransactionHistory.class);
        activity.startActivity(intent);
    }
}
