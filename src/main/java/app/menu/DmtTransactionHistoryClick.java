/*
 * Click handler that opens DMTTransactionHistory from any Activity. AepsDmtTransactionHistoryClick
 * opens the same screen but requires a MoneyTransferAEPS host.
 */
package app.menu;

import android.content.Intent;
import android.view.View;

import android.app.Activity;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;

public final class DmtTransactionHistoryClick implements View.OnClickListener {
    public final Activity activity;

    public DmtTransactionHistoryClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // No extras are added, so this launch is the same as the one in
        // AepsDmtTransactionHistoryClick.
        Intent intent = new Intent(activity, DMTTransactionHistory.class);
        activity.startActivity(intent);
    }
}
